/* Stand-in for Umeng game analytics (MobClickCppHelper): logs init and each resume/pause. */
package com.umeng.analytics.mobclick.game;

import android.content.Context;
import android.util.Log;

/**
 * Sends nothing to Umeng; init, onResume and onPause only log.
 */
public class MobClickCppHelper {
	private static final String TAG = "MobClickCppHelper";

	public static void init(Context context, String appKey, String channel) {
		Log.i(TAG, "init appKey=" + appKey + " channel=" + channel);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
