/*
 * Main cocos2dx game activity that serves as the Java side of a native bridge: onCreate
 * initializes analytics, push, social sharing and device hooks, and the public methods run
 * requests that mostly arrive as JSONObject parameters. Results go back to native code through
 * AndroidNDKHelper.SendMessageWithParameters, for example the "setDeviceInfo" and
 * "findStringToClipboard" messages. Helpers are created lazily and cached in fields, so a
 * WebViewTools, HttpManager, CameraManager or DrarenixAPPRecommend instance is shared by every
 * later call of its group. The static actInstance, set in appLaunch, lets static callers reach the
 * live activity.
 */
package com.pelnelio.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnelio.base.tools.AppTools;
import com.pelnelio.base.tools.DrarenixRes;
import com.pelnelio.base.tools.BailingLocationManager;
import com.pelnelio.base.tools.FileManager;
import com.pelnelio.base.tools.ImageTools;
import com.pelnelio.base.tools.LinkmeTools;
import com.pelnelio.base.tools.MD5;
import com.pelnelio.base.tools.Recorder;
import com.pelnelio.base.tools.UnionPayTools;
import com.pelnelio.base.tools.WXPayTools;
import com.pelnelio.base.tools.WebViewTools;
import com.pelnelio.base.tools.WeiXinHttpPay;
import com.pelnelio.base.tools.assistive.AssistiveTouch;
import com.pelnelio.base.tools.camera.CameraManager;
import com.pelnelio.base.tools.qq.QQLoginManager;
import com.pelnelio.base.tools.simulate.AntiEmulator;
import com.pelnelio.base.tools.wx.WeiXinLogin;
import com.pelnelio.common.download.DrarenixAPPRecommend;
import com.pelnelio.http.HttpManager;
import com.easyndk.classes.AndroidNDKHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;
import com.umeng.social.CCUMSocialController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.OpenUDID.OpenUDIDManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AppActivity extends Cocos2dxActivity {
	
	/**
	 * Registered once by watchNetWork; GetNetStatusOfDevice calls watchNetWork first when this is
	 * still null.
	 */
	protected NetWorkBroadcastReceiver mNetStatusReceiver = null;
	/**
	 * Shared by checkAppInstall, openApp, updateAndroidApp and downLoadAndroidApp; the first of
	 * them to run creates it and calls init(this).
	 */
	protected DrarenixAPPRecommend mDrarenixAPPRecommend = null;
	protected BatteryReceiver batteryReceiver = null;
	/**
	 * Set in appLaunch during onCreate; until then rtnActivity, getJavaActivity and the static
	 * saveImageToAlbum see null.
	 */
	protected static Activity actInstance;
	/**
	 * Time in milliseconds of the last unconfirmed exit request; 0 makes the first onAppExit call
	 * always fall into the toast branch.
	 */
	protected long mExitDelayTime = 0;
	protected WebViewTools mWebViewTools = null;
	protected LinearLayout mLinearLayoutLogo = null;
	protected WXPayTools mWXPayTools = null;
	protected HttpManager mHttpManager ;
	protected WeiXinHttpPay mWeiXinHttpPay = null;
	protected UnionPayTools mUnionPayTool = null;
	/**
	 * Class object for the Alipay manager, resolved by name on first use and reused by every
	 * payment method; each call still creates a fresh instance.
	 */
	protected Class<?> mAliPay = null;
	protected IWXAPI msgApi = null;
	protected boolean isMarket = false;
	protected Handler handler = new Handler();
	protected ProgressDialog mWebViewProgressDialog = null;
	protected LinkmeTools mLinkmeTools = null;
	protected CameraManager mCameraManager = null;
	protected AssistiveTouch mAssistiveTouch = null;
	/**
	 * Created in appLaunch but not acquired there; only KeepScreenLight acquires or releases it.
	 */
	private PowerManager.WakeLock m_wklk;
	private BailingLocationManager mBailingLocationManager = null;
	/**
	 * Emulator flag reported to native code; once set to 1 it stays 1 for the life of the process
	 * because nothing resets it.
	 */
	public static int isSimulate = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// WebViewTools is built before anything else, so onKeyDown and the WebView helpers find it
		// non-null after creation.
		super.onCreate(savedInstanceState);
		mWebViewTools = new WebViewTools(this);
		String strKey = getUmengAppKey();
		String strChannel = getAppChannel();
	    // Analytics key and channel come from manifest meta-data through getUmengAppKey and
	    // getAppChannel.
	    MobClickCppHelper.init(this, strKey,strChannel);
	    DrarenixRes.initConfigPrams(this,"");
	    // appLaunch must run before any native call that expects actInstance or the NDK receiver
	    // to be set.
	    appLaunch();
		// Stores the install check in cocos2dx shared preferences so native code can read it under
		// the key "isWeiXinInstall".
		Cocos2dxHelper.setBoolForKey("isWeiXinInstall",isWeixinAvilible(this));
		
		// Location tracking starts at launch only for this one package name; other builds start it
		// on request through startLocation.
		if(getAppPackageName().equals("com.drarenix.errenmajiang.wehi")){
			startLocation(null);
		}
		
		XGPushConfig.enableDebug(this,true);
		// Both callbacks only log at error level, and the token is not forwarded anywhere.
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.e("XGPush", "sucess token:" + data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.e("XGPush",
						"sucess token:" + data + ", errCode:" + errCode
								+ ",msg:" + msg);
			}
		});
		
		CCUMSocialController.initSocialSDK(this,"com.pelnelio.share");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mAssistiveTouch != null)
			mAssistiveTouch.onResume();
		// Forces landscape on every resume, not just once at creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		System.out.println("android onResume =======");
		MobClickCppHelper.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mAssistiveTouch != null)
			mAssistiveTouch.onPause();
		MobClickCppHelper.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mAssistiveTouch != null)
			mAssistiveTouch.onDestroy();
		// The receivers are registered in appLaunch, so they are unregistered here when the
		// activity is destroyed.
		removeWatchNetWork();
		removeWatchBattery();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CameraManager gets the result first; when it reports true as handled, the UnionPay,
		// social SDK and super handlers are all skipped.
		if(mCameraManager == null || mCameraManager.OnActivityResult(requestCode, resultCode, data) == false){
			if(mUnionPayTool != null)
				mUnionPayTool.onActivityResult(requestCode, resultCode, data);
			CCUMSocialController.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open WebView consumes the key first, for example to go back in its own history; only
		// unconsumed keys reach cocos2dx.
		if( mWebViewTools != null && mWebViewTools.onWebViewKeyDown(keyCode) == true ){
			return true;
		}
		return super.onKeyDown( keyCode,  event);
	}
	
	/**
	 * Scans every installed package for the WeChat package name; returns true on the first match
	 * and false when the list is null or has no match.
	 */
	public boolean isWeixinAvilible(Context context) {
        boolean isWeiXinInstall = false;
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return isWeiXinInstall;
    }
	
	//网络变化 广播
	protected void watchNetWork(){
		if(mNetStatusReceiver == null ){
			mNetStatusReceiver = new NetWorkBroadcastReceiver();
			IntentFilter filter = new IntentFilter();  
	        if (filter != null)  
	        {  
	            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
	            // register the receiver  
	            registerReceiver(mNetStatusReceiver, filter);  
	        }  
		}
	}
	
	protected void removeWatchNetWork(){
		unregisterReceiver(mNetStatusReceiver);
		mNetStatusReceiver = null;
	}
	
	//电池 广播
	protected void watchBattery(){
		if(batteryReceiver == null){
			batteryReceiver = new BatteryReceiver();
			IntentFilter batteryFilter = new IntentFilter();  
	        if (batteryFilter != null)  
	        { 
	        	batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        	batteryReceiver.mActivity = this;
	            registerReceiver(batteryReceiver, batteryFilter);  
	        }  
		}
	}
	
	protected void removeWatchBattery(){
		if(batteryReceiver  != null){
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}
	
	/**
	 * Registers this activity with AndroidNDKHelper, starts the network and battery receivers and
	 * publishes actInstance. The wake lock combines screen-bright with ACQUIRE_CAUSES_WAKEUP, so
	 * acquiring it turns the screen on as well as keeping it bright.
	 */
	protected void appLaunch(){
		OpenUDIDManager.init(this);
		AndroidNDKHelper.SetNDKReciever(this);
		watchNetWork();
		watchBattery();
		actInstance = this;
		PowerManager pm =  (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(pm != null){
			m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MY_WAKE_LOCK");
		}
	}
	
	/**
	 * Builds a throwaway WebView only to read the platform's default user-agent string.
	 */
	private String getUserAgent(){
		WebView pWebView = new WebView(this);
		WebSettings settings = pWebView.getSettings();
		String ua =settings.getUserAgentString();
		Log.e("AppActivity", "User Agent:" + ua);
		return ua;
	}
	
	/**
	 * Collects device and app details into one JSON object and sends it to the native function
	 * setDeviceInfo. The OpenUDID is MD5-hashed before use, and the same hash is passed to
	 * getAndroidDeviceInfo, so both places carry the same udid value. Any exception while filling
	 * the object is printed and the partly filled object is still sent.
	 */
	public void getDeviceInfo(JSONObject prms){
		final String CPPFunctionToBeCalled = "setDeviceInfo";
		String model = Build.MODEL;
		String udid = OpenUDIDManager.getDeviceOpenUDID();
		String manufacturer = Build.MANUFACTURER;
		String useAgent =  getUserAgent();
		if(useAgent == null){
			useAgent = "";
		}
		udid = MD5.md5(udid);
		int nAPILevel = android.os.Build.VERSION.SDK_INT;
		Log.d(getClass().getName(), ""+nAPILevel);
		
		String ver = getAppVersionName();
		String wifi = getWiFiInfo();
		String androidDeviceInfo = this.getAndroidDeviceInfo(udid);
		String packageName = getAppPackageName();
		String blChannel = getBlChannel();
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("phonetype", model);
			obj.put("udid", udid);
			obj.put("gamever", ver);
			obj.put("manufacturer", manufacturer);
			obj.put("api_level", ""+nAPILevel);
			obj.put("gamever", ver);
			obj.put("useAgent", useAgent);
			obj.put("blchannel", blChannel);
			obj.put("packageName", packageName);
			
			// The detector can only raise the static flag, never clear it, so a device seen once
			// as an emulator keeps reporting 1.
			if(AntiEmulator.isSimulate(this)){
				isSimulate = 1;
			}
			if(isSimulate == 1){
				obj.put("simulate", 1);
			}else{
				obj.put("simulate", 0);
			}
			
			if(androidDeviceInfo != null){
				obj.put("androidDeviceInfo", androidDeviceInfo);
			}
			
			// getWiFiInfo returns an empty string when there is no SSID, in which case the "wifi"
			// key is left out entirely.
			if(wifi.equals("") == false){
				obj.put("wifi", wifi);
			}else{
				Log.d("wifi", "is null");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    	Log.d(getClass().getName(), obj.toString());
    	AndroidNDKHelper.SendMessageWithParameters(CPPFunctionToBeCalled,obj);
	}
	
	/**
	 * Returns the activity stored by appLaunch; null before onCreate has run.
	 */
	public static Object rtnActivity(){
		return actInstance;
	}
	
	public static Object getJavaActivity()
	{
		return actInstance;
	}

	/**
	 * Returns "" when the connection has no SSID; otherwise a JSON string holding the BSSID, SSID
	 * and MAC address from the current WifiInfo.
	 */
	public String getWiFiInfo(){
		WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String s = "";
		
		if(info.getSSID() != null && info.getSSID().length() > 0)
		{
			JSONObject obj = new JSONObject();
			try {
				obj.put("bssid", info.getBSSID());
				obj.put("ssid", info.getSSID());
				obj.put("address", info.getMacAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
			s = obj.toString();
		}
		return s;
	}
	
	/**
	 * Gathers telephony, Settings.Secure and Build identifiers into a JSON string, adding each key
	 * only when its value is non-null. A JSONException is printed and whatever was added so far is
	 * returned, so the result is at least the empty object "{}".
	 */
	public String getAndroidDeviceInfo(String udid){
		TelephonyManager telmgr=(TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		String deviceID = telmgr.getDeviceId();
		String imsi = telmgr.getSubscriberId();
		String serial = android.os.Build.SERIAL;
		String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); 
		JSONObject obj = new JSONObject();
		try{
			if(udid != null)
				obj.put("udid", udid);
			if(deviceID != null)
				obj.put("deviceID", deviceID);
			if(imsi != null)
				obj.put("imsi", imsi);
			if(serial != null)
				obj.put("serial", serial);
			if(android_id != null)
				obj.put("androidid", android_id);
			if(android.os.Build.BOARD != null)
				obj.put("BBOARD", android.os.Build.BOARD);
			if(android.os.Build.CPU_ABI != null)
				obj.put("BCPUABI", android.os.Build.CPU_ABI);
			if(android.os.Build.CPU_ABI2 != null)
				obj.put("BCPUABI2", android.os.Build.CPU_ABI2);
			if(android.os.Build.DEVICE != null)
				obj.put("BDEVICE", android.os.Build.DEVICE);
			if(android.os.Build.DISPLAY != null)
				obj.put("BDISPLAY", android.os.Build.DISPLAY);
			if(android.os.Build.HOST != null)
				obj.put("BHOST", android.os.Build.HOST);
			if(android.os.Build.ID != null)
				obj.put("BID", android.os.Build.ID);
			if(android.os.Build.MODEL != null)
				obj.put("BMODEL", android.os.Build.MODEL);
			if(android.os.Build.TAGS != null)
				obj.put("BTAGS", android.os.Build.TAGS);
			if(android.os.Build.USER != null)
				obj.put("BUSER", android.os.Build.USER);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
	/**
	 * The three location methods share one lazily created BailingLocationManager; the JSONObject
	 * argument is not read.
	 */
	public void startLocation(JSONObject json){
		if(mBailingLocationManager == null)
			mBailingLocationManager = new BailingLocationManager(this);
		mBailingLocationManager.startLocation();
	}

	public void openLocation(JSONObject json){
		if(mBailingLocationManager == null)
			mBailingLocationManager = new BailingLocationManager(this);
		mBailingLocationManager.openGPS();
	}
	
	public void checkOpenLoaction(JSONObject json){
		if(mBailingLocationManager == null)
			mBailingLocationManager = new BailingLocationManager(this);
		mBailingLocationManager.checkOpen();
	}
	
	/**
	 * Reads static fields of BailingLocationManager, so the value is whatever the location manager
	 * last stored there, without starting a new fix.
	 */
	public double getLatitude(){
		return BailingLocationManager.dLatitude;
	}
	
	public double getLongitude(){
		return BailingLocationManager.dLongitude;
	}
	
	/**
	 * Returns 0 when package info is missing or lookup throws; the exception is swallowed.
	 */
	public int getAppVersionCode(){
		int versionCode = 0;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if(pinfo == null){
				versionCode = 0;
			}else{
				versionCode = pinfo.versionCode;
			}
		}catch (Exception e) {
			
		}
		return versionCode;
	}
	
	/**
	 * Returns "" on lookup failure, so the package-name check in onCreate then simply does not
	 * match.
	 */
	public String getAppPackageName(){
		String packageName = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if(pinfo == null){
				packageName = "";
			}else{
				packageName = pinfo.packageName;
			}
			
		}catch (Exception e) {
			
		}
		return packageName;
	}
	
	public String getAppVersionName(){
		String versionName = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if(pinfo == null){
				versionName = "";
			}else{
				versionName = pinfo.versionName;
			}
		}catch (Exception e) {
			
		}
		return versionName;
	}
	
	/**
	 * The channel, key and ID getters read application meta-data from the manifest by the given
	 * key through AppTools.
	 */
	public String getAppChannel(){
		return AppTools.getApplicationMetaData("UMENG_CHANNEL", this);
	}
	
	public String getBlChannel(){
		return AppTools.getApplicationMetaData("BL_CHANNEL", this);
	}
	
	public String	getUmengAppKey(){
		return AppTools.getApplicationMetaData("UMENG_APPKEY",this);
	}
	
	public String	getAppChannelID(){
		return AppTools.getApplicationMetaData("PAY_CHANNEL_ID",this);
	}
	
	
	/**
	 * Same MD5-of-OpenUDID value that getDeviceInfo sends as "udid".
	 */
	public String getAppUdID(){
		String udid = OpenUDIDManager.getDeviceOpenUDID();
		return MD5.md5(udid);
	}
	
	/**
	 * Each WebView method below creates WebViewTools if it is missing and then forwards to it;
	 * overloads with objKey address one of several WebViews, those without it use the default one.
	 */
	public void loadLocalUrl(String fileName){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.loadLocalUrl(fileName);
	}
	
	public void addUMengPushTag(JSONObject prms){
		
	}
	
	public void displayWebViewEx(int x, int y, int width, int height){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.displayWebViewEx(x,y,width,height);
	}
	
	public void displayWebViewEx(int x, int y, int width, int height,int objKey){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		System.out.println("AppActivity displayWebViewEx");
		mWebViewTools.displayWebViewEx(x,y,width,height,objKey);
	}
	
	public void updateWebViewExURL(String url,int objKey){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.updateWebViewExURL(url,objKey);
	}
	
	public void updateWebViewExURL(String url){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.updateWebViewExURL(url);
	}
	
	public void removeWebViewEx(){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.removeWebViewEx();
	}
	
	public void removeWebViewEx(int objKey){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.removeWebViewEx(objKey);
	}
	
	public void updateWebViewExContent(String content,int objKey){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.updateWebViewExContent(content,objKey);
	}
	
	public void updateWebViewExContent(String content){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.updateWebViewExContent(content);
	}
	
	public void setWebViewExVisible(boolean bVisible){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.setWebViewExVisible(bVisible);
	}
	
	public void setWebViewExVisible(boolean bVisible,int objKey){
		if(mWebViewTools == null){
			mWebViewTools = new WebViewTools(this);
		}
		mWebViewTools.setWebViewExVisible(bVisible,objKey);
	}
	
	/**
	 * Queues the request on a shared HttpManager, created on first use.
	 */
	public void native_http_get_content(JSONObject prms){
		if(mHttpManager == null){
			mHttpManager = new HttpManager(this);
		}
		mHttpManager.addTask(prms);
	}
	
	public boolean saveImageToAlbum(int nWidth,int nHeight , byte[] buff){
		return ImageTools.saveImageToAlbum(nWidth,nHeight , buff,this);
	}
	
	public void saveScreemShotToAlbum(JSONObject prms){
		ImageTools.saveScreemShotToAlbum(prms,this);
	}
	
	/**
	 * Static entry point that uses actInstance as its context, so it depends on appLaunch having
	 * run.
	 */
	public static void saveImageToAlbum(JSONObject prms){
		ImageTools.saveImageToAlbum(prms,actInstance);
	}
	
	/**
	 * Writes the account under /bailing only when it differs from the stored one. optString gives
	 * "" for a missing key, so with no stored account and no key nothing is written.
	 */
	public void saveAccountToSDCard(JSONObject prms){
		if(prms != null){
			String sAccount = prms.optString("gernal_account");
			String oldAccount = getAccountFromSDCard();
			if(sAccount.equals(oldAccount) == false && sAccount != null){
				FileManager.writeStringToSDCard("/bailing","drarenix.png",sAccount,true);
			}
		}
	}
	
	/**
	 * Returns the stored account trimmed, or "" when the file can't be read.
	 */
	public  String getAccountFromSDCard(){
		String strAcc = FileManager.readStringFromSDCard("/bailing","drarenix.png");
		if(strAcc == null){
			strAcc = "";
		}
		System.out.println(" getAccountFromSDCard account = "+strAcc);
		return strAcc.trim();
	}
	
	/**
	 * Reads "volume" as a brightness fraction from 0.0 to 1.0, for example 0.5 for half
	 * brightness; a missing key gives NaN from optDouble.
	 */
	public void setDeviceBrightness(JSONObject prms){
		try{
			float fBrightness = (float)prms.optDouble("volume");
			// The system-settings write needs a permission; when it throws, the window brightness
			// below, which needs none, is still set.
			try{
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}catch(Exception e){
				e.printStackTrace();
			}
			WindowManager.LayoutParams lp = getWindow().getAttributes(); 
			if(lp != null)
			{
				lp.screenBrightness = fBrightness ; //Low Bright : 0.0f ~ 1.0f : Full Bright 
				getWindow().setAttributes(lp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Exits on a second call within 500 ms of the first. Example: a call at t=10000 only shows the
	 * toast and stores 10000; a call at t=10300 gives 300 < 500 and kills the process, while one
	 * at t=10600 gives 600 and shows the toast again.
	 */
	public void onAppExit(JSONObject json){
		long currentTimes = System.currentTimeMillis();
		if (currentTimes - mExitDelayTime < 500){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else{
			mExitDelayTime = currentTimes;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		}

	}
	
	public void OnExitGameScene(JSONObject json){
		AppTools.showExitGameScene(this);
	}
	
	public void feedBack(JSONObject prms){
	}
	
	public void showFeedBack(JSONObject prms){
	
	}
	
	/**
	 * assertDebug always throws, so calling this method always ends in an ArithmeticException.
	 */
	public void showAuthDialog(JSONObject prms){
		assertDebug("showAuthDialog");
	}
	public void showSNS(JSONObject prms){
		assertDebug("showSNS");
	}
	
	/**
	 * The three recorder methods share the Recorder instance returned by getInstence for this
	 * activity.
	 */
	public void StartRecord(final JSONObject prms){
		Recorder.getInstence(this).startRecord(prms);
	}
	
	public void StopRecord(final JSONObject prms){
		Recorder.getInstence(this).stopRecording();
	}
	
	public void PlayMicRecorded(final JSONObject prms){
			Recorder.getInstence(this).startPlaying(prms);
	}
	
	/**
	 * CameraManager is created on the UI thread here, and onActivityResult later passes results to
	 * that same instance.
	 */
	public void Local_Choose_File_Start(final JSONObject prms){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(mCameraManager == null){
					mCameraManager = new CameraManager(AppActivity.this);
				}
				mCameraManager.local_Choose_File_Start(prms);
			}
			
		});
	}
	
	public void Clean_Files_In_Directory(JSONObject prms)
	{
		FileManager.delete(prms);
	}
	
	/**
	 * Loads the Alipay manager by name and calls its no-argument checkUsed on a new instance; each
	 * reflection exception is printed and swallowed, so a build without that class just logs and
	 * does nothing.
	 */
	public void isZhiFuBaoEverUsed(JSONObject prms){
		try { 
			if(mAliPay == null){
				mAliPay = Class.forName("com.pelnelio.base.tools.alipay.AlipayManager");
			}
			Method method = mAliPay.getDeclaredMethod("checkUsed");
			method.invoke(mAliPay.newInstance());
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " IllegalArgumentException ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes sure the receiver exists before asking it for the status, which it reports from
	 * GetNetStatusOfDevice using prms.
	 */
	public void GetNetStatusOfDevice(JSONObject prms){
		if(mNetStatusReceiver == null){
			watchNetWork();
		}
		mNetStatusReceiver.GetNetStatusOfDevice(prms);
	}
	
	public void rotateScreen(){
		System.out.println("rotateScreen ==========");
		
	}
	
	/**
	 * Calls pay(JSONObject, Activity) on a new Alipay manager instance through reflection;
	 * failures, including those thrown inside pay, are printed and swallowed.
	 */
	public void alixPay(JSONObject json){
		
		try { 
			if(mAliPay == null){
				mAliPay = Class.forName("com.pelnelio.base.tools.alipay.AlipayManager");
			}
			Method method = mAliPay.getDeclaredMethod("pay",JSONObject.class,Activity.class);
			Object obj  = mAliPay.newInstance();
			method.invoke(obj , json , this);
			
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " IllegalArgumentException ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Same reflective path as alixPay, also calling pay.
	 */
	public void AiZhangFuZhi(JSONObject json){
		
		try { 
			if(mAliPay == null){
				mAliPay = Class.forName("com.pelnelio.base.tools.alipay.AlipayManager");
			}
			Method method = mAliPay.getDeclaredMethod("pay",JSONObject.class,Activity.class);
			Object obj  = mAliPay.newInstance();
			method.invoke(obj , json , this);
			
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " IllegalArgumentException ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reflective call to payh5 with the same argument types as pay.
	 */
	public void AiZhangFuZhiH5(JSONObject json)
	{
		try { 
			if(mAliPay == null){
				mAliPay = Class.forName("com.pelnelio.base.tools.alipay.AlipayManager");
			}
			Method method = mAliPay.getDeclaredMethod("payh5",JSONObject.class,Activity.class);
			Object obj  = mAliPay.newInstance();
			method.invoke(obj , json , this);
			
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " IllegalArgumentException ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reflective call to unPay with the JSON request and this activity.
	 */
	public void unAlixPay(JSONObject json){
		
		try {
			if(mAliPay == null){
				mAliPay = Class.forName("com.pelnelio.base.tools.alipay.AlipayManager");
			}
			Method method = mAliPay.getDeclaredMethod("unPay",JSONObject.class,Activity.class);
			Object obj  = mAliPay.newInstance();
			method.invoke(obj , json , this);
			
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " IllegalArgumentException ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * A new QQLoginManager is made on every call; it is not cached.
	 */
	public void qqLogin(JSONObject json){
		QQLoginManager mQQLoginManager = new QQLoginManager(this);
		mQQLoginManager.qqLogin();
	}
	
	public void shareByQQ(Bundle bundle) {
		assertDebug("shareByQQ");
	}
	
	/**
	 * The integer division by zero always throws ArithmeticException, so the second print is never
	 * reached.
	 */
	private void assertDebug(String method){
		System.out.println("====== assertDebug ========" + method);
		int a = 0;
		int c = 100 / a;
		System.out.println(c);
	}
	
	/**
	 * The class is resolved on every call, not cached. init(this) must run on the new instance
	 * before dispatchC2JavaEvent(prms) is called on that same instance; reflection failures are
	 * printed and swallowed.
	 */
	public void wiiPay(JSONObject prms){	
		try { 
			Class<?> mWiiPay = Class.forName("com.pelnelio.base.tools.wiiPay.WiiPayManager");
			if(mWiiPay != null){
				Method method = mWiiPay.getDeclaredMethod("init",AppActivity.class);
				if(method != null){
					Object object = mWiiPay.newInstance();
					method.invoke(object,this);
					Method method2 = mWiiPay.getDeclaredMethod("dispatchC2JavaEvent",JSONObject.class);
					if(method2 != null){
						method2.invoke(object,prms);
					}
				}
			}
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("AppActivity", e.getMessage() + " IllegalArgumentException ");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The toast is posted to the UI thread so this can be called from the game thread; an empty or
	 * missing "message" shows nothing.
	 */
	public void showToast(JSONObject prms){
		if(prms != null){
			System.out.println(prms.toString());
			final String msg = prms.optString("message");
			if(msg != null && msg.length() > 0){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(AppActivity.this, msg, Toast.LENGTH_SHORT).show();
					}	
				});
			}
		}
	}
	
	/**
	 * Wake locks are reference-counted by default, so the isHeld checks keep repeated true calls
	 * from stacking acquires and keep a false call from releasing a lock that is not held, which
	 * would throw.
	 */
	public void KeepScreenLight(boolean bTurnOn){
		if(m_wklk != null){
			if(bTurnOn){
				if(m_wklk.isHeld() == false){
					m_wklk.acquire();
				}
			}else{
				if(m_wklk.isHeld()){
					 m_wklk.release();
				}
			}
		}
	}
	
	public void checkAppUpdate(JSONObject prms){
		
	}
	/**
	 * checkAppInstall and openApp create and init the shared DrarenixAPPRecommend on first use and
	 * then forward prms to it.
	 */
	public void checkAppInstall(JSONObject prms){
		if(mDrarenixAPPRecommend == null ){
			mDrarenixAPPRecommend = new DrarenixAPPRecommend();
			mDrarenixAPPRecommend.init(this);
		}
		if(mDrarenixAPPRecommend != null ){
			mDrarenixAPPRecommend.checkAppInstall(prms);
		}
	}
	
	public void openApp(JSONObject prms){
		if(mDrarenixAPPRecommend == null ){
			mDrarenixAPPRecommend = new DrarenixAPPRecommend();
			mDrarenixAPPRecommend.init(this);
		}
		if(mDrarenixAPPRecommend != null ){
			mDrarenixAPPRecommend.openApp(prms);
		}
	}
	
	/**
	 * Pattern: wait 100 ms, vibrate 100 ms, pause 100 ms, vibrate 1000 ms; -1 plays it once
	 * without repeating.
	 */
	public void Vibrator(JSONObject prms){
		Log.v("cocos2dx","Vibrator");
		Vibrator mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		if(mVibrator01 != null){
			mVibrator01.vibrate( new long[]{100,100,100,1000}, -1); 
		}
	}
	
	/**
	 * The three payment methods below each keep one lazily created helper for later calls;
	 * unionPay's helper also receives activity results in onActivityResult.
	 */
	public void weixinPay(JSONObject json){
		if(mWXPayTools == null){
			mWXPayTools = new WXPayTools(this);
		}
		mWXPayTools.wxPay(json);
	}
	
	public void mahuatengBuy(JSONObject json){
		if(mWeiXinHttpPay == null){
			mWeiXinHttpPay = new WeiXinHttpPay(this);
		}
		mWeiXinHttpPay.weixinPayHttp(json);
	}
	
	public void unionPay(JSONObject json){
		if(mUnionPayTool == null){
			mUnionPayTool = new UnionPayTools(this);
		}
		mUnionPayTool.uPay(json);
	}
	
	/**
	 * Passes the current version name so the recommender can compare it against the update data in
	 * json; a null json does nothing.
	 */
	public void updateAndroidApp(JSONObject json){
		if(json != null){
			String veisionName = getAppVersionName();
			if(mDrarenixAPPRecommend == null ){
				mDrarenixAPPRecommend = new DrarenixAPPRecommend();
				mDrarenixAPPRecommend.init(this);
			}
			if(mDrarenixAPPRecommend != null ){
				mDrarenixAPPRecommend.updateAndroidApp(json,veisionName);
			}
		}
	}
	
	public void downLoadAndroidApp(JSONObject json){
		if(json != null){
			if(mDrarenixAPPRecommend == null ){
				mDrarenixAPPRecommend = new DrarenixAPPRecommend();
				mDrarenixAPPRecommend.init(this);
			}
			if(mDrarenixAPPRecommend != null ){
				mDrarenixAPPRecommend.downLoadApp(json);
			}
		}
	}
	
	/**
	 * The WeChat entry points share one pattern: a null json shows an error toast, otherwise the
	 * call goes to the WeiXinLogin singleton.
	 */
	public void wxLogin(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().wxLogin(this,json);
		}
	}
	
	public void wxOpen(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().openWX(this,json);
		}
	}
	
	public void wxLoginNew(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().openWXNew(this,json);
		}
	}
	
	/**
	 * Routes to openWX, the same call wxOpen makes.
	 */
	public void shareByWX(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().openWX(this,json);
		}
	}
	
	/**
	 * A missing "text" key makes getString throw JSONException, which is caught, so the clipboard
	 * stays unchanged.
	 */
	public void CopyToClipboard(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			try {
				String str = json.getString("text");
				if(str != null){
					clip.setPrimaryClip(ClipData.newPlainText(null, str));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always returns "" at once; the clipboard text is read later on the UI thread and delivered
	 * to native code as a "findStringToClipboard" message. Nothing is sent when the clipboard is
	 * empty.
	 */
	public String getStringToClipboard(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		        ClipData clipData = clipboard.getPrimaryClip();
		        if(clipData != null && clipData.getItemCount() > 0){
		        	CharSequence text = clipData.getItemAt(0).getText();
		        	System.out.println("text: "+text);
		        	JSONObject obj = new JSONObject();
		        	try {
		        		obj.put("text",text.toString());
		        	}catch(Exception e){
		        		e.printStackTrace();
					}
		        	AndroidNDKHelper.SendMessageWithParameters("findStringToClipboard",obj);
		        }
			}
		});
		return "";
	}
	
	/**
	 * Tags crash reports with the current scene; a missing key stores "" because optString never
	 * returns null.
	 */
	public void sceneOnEnterLog(JSONObject prms){
		if(prms != null){
			String valueData = prms.optString("scene_name_key");
			if(valueData != null){
				CrashReport.putUserData(getApplicationContext(), "scenenamekey", valueData);
			}
		}
	}

	public void wxScreenShotShare(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().screenShotShareWX(this,json);
		}
	}
	
	/**
	 * A missing "url" is caught as JSONException; a present URL opens through a generic VIEW
	 * intent, so any app that handles the URI may receive it.
	 */
	public void OpenAndroidSafari(JSONObject json){
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			try {
				String url = json.getString("url");
				if(url != null){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void wxSiFangShare(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().siFangShareWX(this,json);
		}
	}
	
	public void wxSiFangShareText(JSONObject json)
	{
		if(json == null){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinLogin.getInstance().siFangShareWXText(this,json);
		}
	}
	
	/**
	 * hidden == 1 creates and shows the floating control on first use, and on later calls passes 1
	 * to onVisible. hidden == 0 acts only when the control exists, and any other value is ignored.
	 */
	public void recvAssistiveVisible(JSONObject json){
		Log.e("assistive", "11111111111");
		try{
			if(json != null){
				int hidden = json.getInt("hidden");
				if(hidden == 1){
					if(mAssistiveTouch == null){
						mAssistiveTouch = new AssistiveTouch();
						mAssistiveTouch.onCreate(this);
					}else{
						mAssistiveTouch.onVisible(hidden);
					}
				}else if(hidden == 0 && mAssistiveTouch != null){
					mAssistiveTouch.onVisible(hidden);
				}
			}
		}catch(JSONException e1){
			e1.printStackTrace();
		}
	}
	
	/**
	 * Chat content is forwarded only when the floating control exists; a missing "content" key is
	 * caught.
	 */
	public void recvClubNewChatCome(JSONObject json){
		try {
			String content = json.getString("content");
			Log.e("assistive", content);
			if(mAssistiveTouch != null)
				mAssistiveTouch.updatePopupWindow(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares through one LinkmeTools, created on first call.
	 */
	public void linkmeShare(JSONObject json){
		if(mLinkmeTools  == null){
			mLinkmeTools = new LinkmeTools(this);
		}
		mLinkmeTools.share(json);
	}
	
	/**
	 * Unlike OpenAndroidSafari, a missing "url" key throws JSONException out to the caller.
	 */
	public void openUrlOnBrowser(JSONObject json) throws JSONException {
		Log.e("openUrlOnBrowser", "openUrlOnBrowser 222222222222222222");
		if(json != null){
			String str = json.getString("url");
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs the emulator check again, but the static flag can only rise to 1, so an earlier
	 * positive result is kept.
	 */
	public int  getCurDevicesSimulater(){
		if(AntiEmulator.isSimulate(this)){
			isSimulate = 1;
		}
		return isSimulate;
	}
}
