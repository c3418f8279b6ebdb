/*
 * Small activity helpers: reading a manifest meta-data entry as text, and a confirm dialog whose
 * positive button finishes the activity and then kills the whole process.
 */
package com.pelnelio.base.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppTools {

	public static String getApplicationMetaData(String key, Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Any meta-data type is returned through String.valueOf, so an integer entry 123 comes
			// back as "123". A missing bundle, a missing key or any lookup failure gives null.
			Object obj = data == null ? null : data.get(key);
			return obj == null ? null : String.valueOf(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void showExitGameScene(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出游戏吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing first and then killing the own pid ends both the activity and the
					// process; the negative button only closes the dialog.
					activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}
}
