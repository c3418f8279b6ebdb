/* Stand-in for the Baidu location SDK's BDLocation: locType 61 = GPS fix, 161 = network fix, 62 = no fix. */
package com.baidu.location;

public class BDLocation {
	private int mLocType;
	private double mLatitude, mLongitude;

	public BDLocation(int locType, double latitude, double longitude) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public int getLocType() { return mLocType; }
	public double getLatitude() { return mLatitude; }
	public double getLongitude() { return mLongitude; }
}
