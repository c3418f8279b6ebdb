/*
 * Wraps the Baidu location client to get a position fix and pass it to native code. The
 * constructor configures the client and registers this object as its listener, and startLocation
 * begins updates. onReceiveLocation ignores failed fixes, stores the first good coordinates in the
 * static fields, stops the client and posts the coordinates. checkOpen reports whether both system
 * location providers are off and then starts locating anyway. openGPS sends the user to the
 * location settings screen.
 */
package com.pelnelio.base.tools;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelnelio.base.AppActivity;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BailingLocationManager implements BDLocationListener {
	private AppActivity mAppActivity = null;
	private LocationClient mLocationClient = null;
	/**
	 * Last good coordinates, shared by every instance and left at 0.0 until a fix arrives.
	 */
	public static double dLatitude=0.0; 
	public static double dLongitude=0.0; 

	public BailingLocationManager(AppActivity appActivity){
		mAppActivity = appActivity;
		initLocation();
	}

	/**
	 * The client is built only when an activity was supplied; the options ask for high accuracy
	 * with GPS enabled.
	 */
	private void initLocation(){
		if(mAppActivity != null){
			if(mLocationClient==null){
				mLocationClient = new LocationClient(mAppActivity.getApplicationContext());
			}
			mLocationClient.registerLocationListener(this);
			LocationClientOption option  = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");//设置坐标类型
			option.setScanSpan(1000);
			option.setOpenGps(true);
			option.setLocationNotify(true);
			option.setIgnoreKillProcess(false);
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(false);
			mLocationClient.setLocOption(option);
		}
	}


	public void startLocation(){
		if(mLocationClient==null)
			initLocation();
		mLocationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation bdlocation) {

		int locType = bdlocation.getLocType();
		// 61 GPS、65 缓存、66 离线、68 网络异常时的缓存、161 网络定位；其余为定位失败，继续监听
		if (locType != 61 && locType != 65 && locType != 66 && locType != 68 && locType != 161) {
			return;
		}

		dLatitude=bdlocation.getLatitude();
		dLongitude=bdlocation.getLongitude();

		System.out.println("Location  dLatitude = "+dLatitude+"  dLongitude =  "+dLongitude);

		// Stopping after the first accepted fix ends updates until startLocation runs again.
		mLocationClient.stop();//停止监听
		
		JSONObject prms = new JSONObject();
		try {
			prms.putOpt("Latitude", dLatitude);
			prms.putOpt("Longitude", dLongitude);
			AndroidNDKHelper.SendMessageWithParameters("postNewLocation", prms);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void checkOpen(){
		LocationManager status = (LocationManager) mAppActivity.getSystemService(Context.LOCATION_SERVICE);
		boolean GpsOpen=status.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean NetOpen=status.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		int nClose = 0;

		// close becomes 1 only when the GPS and network providers are both disabled; if either one
		// is enabled, 0 is sent.
		if(!GpsOpen&&!NetOpen)
		{
			nClose = 1;
		}
		
		JSONObject prms = new JSONObject();
		try {
			prms.putOpt("close", nClose);
			AndroidNDKHelper.SendMessageWithParameters("checkLocationCallBack", prms);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Locating starts whatever result was just reported.
		startLocation();

	}

	public final void openGPS(){
		Toast.makeText(mAppActivity.getApplicationContext(), "请到设置界面打开定位", Toast.LENGTH_SHORT).show();
		Intent GPSIntent = new Intent();  
		GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");  
		mAppActivity.startActivity(GPSIntent);
	}

}
