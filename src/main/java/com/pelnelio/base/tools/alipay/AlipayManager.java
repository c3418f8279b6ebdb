/*
 * Alipay helpers: reports whether the Alipay app is installed, runs an SDK payment on a worker
 * thread, and maps the payment status to a native message or a toast. H5 payment pages are opened
 * in a viewer app. Toasts are always posted to the UI thread.
 */
package com.pelnelio.base.tools.alipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class AlipayManager {
	private static final String TAG = "AlipayManager";

	public AlipayManager() {
	}

	public void checkUsed() {
		int used = 0;
		try {
			((Activity) AppActivity.rtnActivity()).getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			used = 1;
		} catch (Exception e) {
			Log.i(TAG, "Alipay not installed");
		}
		JSONObject prms = new JSONObject();
		try {
			prms.put("used", used);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent on the calling thread, with used set to 1 or 0.
		AndroidNDKHelper.SendMessageWithParameters("isZhiFuBaoEverUsedCallback", prms);
	}

	public void pay(JSONObject json, final Activity activity) {
		final String orderInfo = json == null ? "" : json.optString("orderInfo");
		Log.i(TAG, "pay " + orderInfo);
		if (orderInfo.length() == 0) {
			toast(activity, "支付参数错误");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the
				// result is handled back on the UI thread.
				final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						String status = result.get("resultStatus");
						Log.i(TAG, "pay result " + result);
						// 9000 is the only status treated as success, and it sends
						// "local_AliPaySucc" with an empty object. 6001 shows the cancel toast,
						// any other status shows the failure toast, and in both cases nothing is
						// sent to native.
						if ("9000".equals(status))
							AndroidNDKHelper.SendMessageWithParameters("local_AliPaySucc", new JSONObject());
						else
							toast(activity, "6001".equals(status) ? "支付取消" : "支付失败");
					}
				});
			}
		}).start();
	}

	public void payh5(JSONObject json, Activity activity) {
		String url = json == null ? "" : json.optString("url");
		Log.i(TAG, "payh5 " + url);
		if (url.length() == 0) {
			toast(activity, "支付参数错误");
			return;
		}
		// The URL goes to whatever activity handles ACTION_VIEW; the outcome is not reported back
		// here.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** A server-signed order: paid the same way as pay. */
	public void unPay(JSONObject json, Activity activity) {
		pay(json, activity);
	}

	private void toast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
