/* Stand-in for Umeng's WeChat callback activity: WeChat starts it with extras type (1 = SendAuth,
 * 2 = SendMessageToWX), errCode and code; they become a BaseResp handed to onResp. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Builds the answer from plain extras type, errCode and code, each read as a number or text. A
 * missing or unreadable errCode becomes ERR_COMM, and onResp only logs and finishes.
 */
public class WXCallbackActivity extends Activity {
	private static final String TAG = "WXCallbackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		final int type = num(b, "type", 0);
		BaseResp resp;
		if (type == 1) {
			SendAuth.Resp auth = new SendAuth.Resp();
			Object code = b.get("code");
			auth.code = code == null ? null : String.valueOf(code);
			resp = auth;
		} else if (type == 2) {
			resp = new SendMessageToWX.Resp();
		} else {
			resp = new BaseResp() {
				public int getType() {
					return type;
				}
			};
		}
		resp.errCode = num(b, "errCode", BaseResp.ErrCode.ERR_COMM);
		Log.i(TAG, "WeChat answer type=" + type + " errCode=" + resp.errCode);
		onResp(resp);
	}

	private static int num(Bundle b, String key, int def) {
		try {
			return (int) Double.parseDouble(String.valueOf(b.get(key)));
		} catch (Exception e) {
			return def;
		}
	}

	public void onResp(BaseResp resp) {
		Log.i(TAG, "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
		finish();
	}
}
