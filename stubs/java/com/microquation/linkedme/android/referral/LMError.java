/* Stand-in for the LinkedME SDK's error: a message. */
package com.microquation.linkedme.android.referral;

public class LMError {
	private String mMessage;

	public LMError(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
