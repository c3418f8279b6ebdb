/* Stand-in for Umeng's Cocos2d-x social controller: logs init; activity results go to the QQ stand-in. */
package com.umeng.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.Tencent;

public class CCUMSocialController {
	private static final String TAG = "CCUMSocialController";

	public static void initSocialSDK(Activity activity, String descriptor) {
		Log.i(TAG, "initSocialSDK " + descriptor);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		Tencent.dispatchResult(requestCode, resultCode, data);
	}
}
