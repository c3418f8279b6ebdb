/* Stand-in for the LinkedME SDK's settings (obfuscated name h): API base url (never contacted) and timeout. */
package com.microquation.linkedme.android.util;

import android.content.Context;

public class h {
	private String mBaseUrl = "https://lkme.cc";
	private int mTimeout = 5500;

	public h(Context context) {
	}

	public String getAPIBaseUrl() {
		return mBaseUrl;
	}

	public int getTimeout() {
		return mTimeout;
	}
}
