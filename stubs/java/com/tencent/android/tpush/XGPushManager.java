/* Stand-in for XGPush's XGPushManager: registerPush answers with a device token made once and kept in SharedPreferences. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		Log.i("XGPushManager", "registerPush token=" + token);
		callback.onSuccess(token, 0);
	}
}
