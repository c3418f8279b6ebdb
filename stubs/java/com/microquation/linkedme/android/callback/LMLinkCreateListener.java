/* Stand-in for the LinkedME SDK's link callback: the short url, or an error. */
package com.microquation.linkedme.android.callback;

import com.microquation.linkedme.android.referral.LMError;

public interface LMLinkCreateListener {
	void onLinkCreate(String url, LMError error);
}
