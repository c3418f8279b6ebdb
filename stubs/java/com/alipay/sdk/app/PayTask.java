/* Stand-in for the Alipay SDK's PayTask: payV2 pays nothing and answers resultStatus (cancelled, "6001"). */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	/** The answered status; only tests change it (e.g. "9000" = paid). */
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Log.i("PayTask", "payV2 " + orderInfo + " showLoading=" + showLoading + " -> " + resultStatus);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("memo", "6001".equals(resultStatus) ? "用户中途取消" : "");
		result.put("result", "");
		return result;
	}
}
