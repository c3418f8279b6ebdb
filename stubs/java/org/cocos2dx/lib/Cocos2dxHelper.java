/*
 * Stand-in for the Cocos2d-x engine's helper: the values native code reads by key are kept in the
 * engine's SharedPreferences file.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Cocos2dxHelper {
	private static SharedPreferences mPrefs = null;

	static void init(Context context) {
		mPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	public static void setBoolForKey(String key, boolean value) {
		Log.i("Cocos2dxHelper", "setBoolForKey " + key + " " + value);
		mPrefs.edit().putBoolean(key, value).apply();
	}
}
