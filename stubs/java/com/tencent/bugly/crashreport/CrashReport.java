/* Stand-in for Tencent Bugly's CrashReport: logs init and keeps the user data pairs. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
	private static final String TAG = "CrashReport";
	private static final Map<String, String> sUserData = new HashMap<String, String>();

	public static void initCrashReport(Context context, String appId, boolean debug) {
		Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + debug);
	}

	public static void putUserData(Context context, String key, String value) {
		sUserData.put(key, value);
		Log.i(TAG, "putUserData " + key + "=" + value);
	}
}
