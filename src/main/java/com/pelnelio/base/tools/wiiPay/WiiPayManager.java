/*
 * Passes payment parameters to the WiiPay SDK and reports the outcome. A result code of 0 goes
 * back to native code on the GL thread as an empty "local_WiiPaySucc" message. Code 1 shows the
 * cancel toast, and any other code shows the failure toast. Call init before dispatchC2JavaEvent,
 * because the callback uses the stored activity.
 */
package com.pelnelio.base.tools.wiiPay;

import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivity;
import com.wiipay.sdk.WiiPay;
import com.wiipay.sdk.WiiPayListener;

import org.json.JSONObject;

public class WiiPayManager {
	private static final String TAG = "WiiPayManager";
	private AppActivity mActivity = null;

	public void init(AppActivity activity) {
		mActivity = activity;
	}

	public void dispatchC2JavaEvent(JSONObject prms) {
		Log.i(TAG, "dispatchC2JavaEvent " + prms);
		WiiPay.pay(mActivity, prms, new WiiPayListener() {
			public void onResult(int code, String msg) {
				Log.i(TAG, "pay result " + code + " " + msg);
				if (code == 0)
					mActivity.runOnGLThread(new Runnable() {
						public void run() {
							AndroidNDKHelper.SendMessageWithParameters("local_WiiPaySucc", new JSONObject());
						}
					});
				else
					Toast.makeText(mActivity, code == 1 ? "支付取消" : "支付失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
