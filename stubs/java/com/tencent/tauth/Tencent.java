/* Stand-in for the QQ SDK's Tencent: login starts the QQ app (com.tencent.mobileqq) for a result with request
 * code 11101; dispatchResult (from CCUMSocialController.onActivityResult) gives that answer to the pending listener. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Login here only starts an Intent with action com.tencent.mobileqq.LOGIN and keeps one static
 * listener, replacing any earlier one. dispatchResult hands the answer to that listener once,
 * treating a missing or zero ret extra as success and copying every extra into the JSON.
 */
public class Tencent {
	private static final String TAG = "Tencent";
	public static final int REQUEST_LOGIN = 11101;
	private static IUiListener sListener = null;
	private String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		Log.i(TAG, "createInstance appId=" + appId);
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Log.i(TAG, "login appid=" + mAppId + " scope=" + scope);
		Intent intent = new Intent("com.tencent.mobileqq.LOGIN").setPackage("com.tencent.mobileqq")
				.putExtra("appid", mAppId).putExtra("scope", scope);
		try {
			activity.startActivityForResult(intent, REQUEST_LOGIN);
			sListener = listener;
		} catch (Exception e) {
			listener.onError(new UiError(-1, "QQ not installed", e.toString()));
		}
	}

	public static void dispatchResult(int requestCode, int resultCode, Intent data) {
		IUiListener l = sListener;
		if (requestCode != REQUEST_LOGIN || l == null) {
			return;
		}
		sListener = null;
		Bundle b = data == null ? null : data.getExtras();
		Object ret = b == null ? null : b.get("ret");
		Log.i(TAG, "login answer resultCode=" + resultCode + " extras=" + b);
		if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel();
		} else if (resultCode != Activity.RESULT_OK || data == null || (ret != null && !String.valueOf(ret).matches("0(\\.0*)?"))) {
			l.onError(new UiError(-1, "QQ login failed ret=" + ret, String.valueOf(b)));
		} else {
			JSONObject json = new JSONObject();
			try {
				for (String k : b.keySet()) {
					json.put(k, JSONObject.wrap(b.get(k)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			l.onComplete(json);
		}
	}
}
