/*
 * Turns battery-changed broadcasts into a percentage and forwards it to the native side as
 * "phoneBatteryChanged" with a "level" field. The send is posted through the owning AppActivity's
 * runOnGLThread, and nothing is sent until mActivity is assigned.
 */
package com.pelnelio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {
	public AppActivity mActivity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) || mActivity == null) return;
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Scales the raw level to 0–100, so level 3 of scale 5 gives 60. A missing scale defaults
		// to 100, and a scale of zero or less passes the level through unchanged.
		final int percent = scale > 0 ? level * 100 / scale : level;
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject();
					obj.put("level", percent);
					AndroidNDKHelper.SendMessageWithParameters("phoneBatteryChanged", obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
