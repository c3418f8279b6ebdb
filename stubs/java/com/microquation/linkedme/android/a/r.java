/* Stand-in for the LinkedME SDK's request answer (obfuscated name r): the url or an error. */
package com.microquation.linkedme.android.a;

public class r {
	private String mUrl, mError;

	public r(String url, String error) {
		mUrl = url;
		mError = error;
	}

	public String getUrl() { return mUrl; }
	public String getError() { return mError; }
}
