/* Stand-in for the Baidu location SDK's options: it only keeps the values (LocationClient logs them). */
package com.baidu.location;

/**
 * These values change nothing here, while in the Baidu SDK they set mode, coordinate type and scan
 * interval.
 */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	private LocationMode mMode;
	private String mCoorType;
	private int mScanSpan;
	private boolean mOpenGps, mNotify, mIgnoreKill, mIgnoreCache, mSimulateGps;

	public void setLocationMode(LocationMode mode) { mMode = mode; }
	public void setCoorType(String coorType) { mCoorType = coorType; }
	public void setScanSpan(int scanSpan) { mScanSpan = scanSpan; }
	public void setOpenGps(boolean open) { mOpenGps = open; }
	public void setLocationNotify(boolean notify) { mNotify = notify; }
	public void setIgnoreKillProcess(boolean ignore) { mIgnoreKill = ignore; }
	public void SetIgnoreCacheException(boolean ignore) { mIgnoreCache = ignore; }
	public void setEnableSimulateGps(boolean enable) { mSimulateGps = enable; }

	@Override
	public String toString() {
		return "mode=" + mMode + " coor=" + mCoorType + " span=" + mScanSpan + " gps=" + mOpenGps + " notify=" + mNotify
				+ " ignoreKill=" + mIgnoreKill + " ignoreCache=" + mIgnoreCache + " simulateGps=" + mSimulateGps;
	}
}
