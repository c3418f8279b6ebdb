/*
 * Stand-in for the Baidu location SDK's LocationClient: start() hands Android's last known location
 * (GPS provider, else network provider) to the listeners as a BDLocation; none gives locType 62 at 0,0.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private Context mContext;
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		Log.i(TAG, "setLocOption " + option);
	}

	/**
	 * This hands out one location at once, on the calling thread, from Android's last known fix,
	 * whereas the Baidu SDK locates asynchronously and repeats at the scan span.
	 */
	public void start() {
		Log.i(TAG, "start");
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		BDLocation bd = new BDLocation(62, 0, 0);
		try {
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l != null) {
				bd = new BDLocation(61, l.getLatitude(), l.getLongitude());
			} else if ((l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) != null) {
				bd = new BDLocation(161, l.getLatitude(), l.getLongitude());
			}
		} catch (SecurityException e) {
			Log.i(TAG, "no location permission: " + e.getMessage());
		}
		Log.i(TAG, "locType " + bd.getLocType() + " " + bd.getLatitude() + "," + bd.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
			listener.onReceiveLocation(bd);
	}

	public void stop() {
		Log.i(TAG, "stop");
	}
}
