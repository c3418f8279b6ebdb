/* Stand-in for the UnionPay SDK's UPPayAssistEx: startPay starts the stand-in pay activity for a result (request code 10). */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String serverMode) {
		Log.i("UPPayAssistEx", "startPay tn=" + tn + " mode=" + serverMode);
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", serverMode);
		activity.startActivityForResult(intent, 10);
	}
}
