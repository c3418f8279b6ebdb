/* Stand-in for the WiiPay SDK: pay() pays nothing and answers resultCode (1 = cancelled) on the UI thread. */
package com.wiipay.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class WiiPay {
	/** The answered code; only tests change it (0 = paid). */
	public static int resultCode = 1;

	public static void pay(Activity activity, JSONObject order, final WiiPayListener listener) {
		final int code = resultCode;
		Log.i("WiiPay", "pay " + order + " -> " + code);
		activity.runOnUiThread(() -> listener.onResult(code, code == 0 ? "paid" : code == 1 ? "cancelled" : "failed"));
	}
}
