/*
 * Watches connectivity broadcasts and reports the device's network kind to native code through
 * AndroidNDKHelper. onReceive classifies the connection as none, Wi‑Fi or mobile, warns the user
 * when there is none, and posts the result. GetNetStatusOfDevice answers an on-demand query with a
 * separate message. Both methods use mContext, which only onReceive assigns, so a query needs at
 * least one broadcast to have reached this same instance first.
 */
package com.pelnelio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {

	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		int curNet = 0; //0 none, 1 wifi, 2 mobile

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			NetworkInfo.State state = netWorkInfo != null ? netWorkInfo.getState() : null;
			// Wi‑Fi is checked first and wins when both are up, so mobile yields 2 only when Wi‑Fi
			// is not connected.
			if (state != null && NetworkInfo.State.CONNECTED == state) {
				curNet = 1;
			} else {
				netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netWorkInfo != null) {
					state = netWorkInfo.getState();
					if (NetworkInfo.State.CONNECTED == state) {
						curNet = 2;
					}
				}
			}
		}

		if (curNet == 0) {
			Toast.makeText(mContext, "您的链接已经断开，请重新登录", Toast.LENGTH_SHORT).show();
		}

		
		JSONObject obj = new JSONObject();
		try {
			// The kind is sent as a string; for example, a mobile-only connection sends netKind
			// "2".
			String tValue = String.valueOf(curNet);
			obj.put("netKind", tValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("phoneNetStatusChanged", obj);
	}

	public void GetNetStatusOfDevice(JSONObject prms) {
		boolean isWifiConnected = false;
		boolean isMobileConnected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (netWorkInfo != null) {
				NetworkInfo.State state = netWorkInfo.getState();
				if (state != null && NetworkInfo.State.CONNECTED == state) {
					isWifiConnected = true;
				}
			}
			netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			isMobileConnected = netWorkInfo != null && NetworkInfo.State.CONNECTED == netWorkInfo.getState();
		}

		// The reply carries at most one key: isWifi when Wi‑Fi is up, otherwise 3g/2g when mobile
		// is up, and an empty object when neither is connected.
		JSONObject obj = new JSONObject();
		try {
			if (!isWifiConnected) {
				if (isMobileConnected) {
					obj.put("3g/2g", "1");
				}
			} else {
				obj.put("isWifi", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String funname = "GetNetStatusOfDeviceResult";

		AndroidNDKHelper.SendMessageWithParameters(funname, obj);

	}
}
