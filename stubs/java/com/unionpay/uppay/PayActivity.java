/* Stand-in for the UnionPay SDK's pay activity: it never pays; it answers pay_result "cancel" and finishes. */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Log.i("UPPayActivity", "pay tn=" + in.getStringExtra("tn") + " mode=" + in.getStringExtra("mode") + " -> cancel");
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
