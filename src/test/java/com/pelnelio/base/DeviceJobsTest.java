/*
 * Robolectric tests that drive AppActivity through the same string-named messages the native side
 * sends. They check the replies sent back, read through Native.last by message name, as well as
 * the toasts shown, the activities started and the device state changed. Each test gets a freshly
 * launched activity from @Before.
 */
package com.pelnelio.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;

import com.drarenix.console.GameConsole;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	AppActivity a;

	@Before
	public void start() throws Exception {
		a = GameConsole.launch().get();
	}

	/**
	 * Parses json unless it is null, delivers it as a native message, then runs the main looper so
	 * posted work finishes before any assertion.
	 */
	void call(String name, String json) throws Exception {
		AndroidNDKHelper.RecieveCppMessage(name, json == null ? null : new JSONObject(json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void deviceInfo() throws Exception {
		call("getDeviceInfo", "{}");
		JSONObject o = Native.last("setDeviceInfo");
		// The expected values fix the version, package and channel the test build reports; "udid"
		// must also appear inside the nested "androidDeviceInfo" JSON string.
		assertEquals("1.0.0", o.getString("gamever"));
		assertEquals("com.drarenix.dzpk", o.getString("packageName"));
		assertEquals("bl_official", o.getString("blchannel"));
		assertEquals(0, o.getInt("simulate"));
		assertEquals(o.getString("udid"), new JSONObject(o.getString("androidDeviceInfo")).getString("udid"));
		assertTrue(o.has("phonetype") && o.has("wifi"));
	}

	@Test
	public void appIdentity() throws Exception {
		call("getDeviceInfo", "{}");
		assertEquals(Native.last("setDeviceInfo").getString("udid"), a.getAppUdID());
		assertEquals("1.0.0|100|com.drarenix.dzpk|official|bl_official|umeng_app_key|pay_channel_1", a.getAppVersionName() + "|" + a.getAppVersionCode()
				+ "|" + a.getAppPackageName() + "|" + a.getAppChannel() + "|" + a.getBlChannel() + "|" + a.getUmengAppKey() + "|" + a.getAppChannelID());
		assertEquals(0, a.getCurDevicesSimulater());
		// Changing the fingerprint to one starting with "generic" must flip the reported value to
		// 1.
		ShadowBuild.setFingerprint("generic/sdk");
		int sim = a.getCurDevicesSimulater();
		// The static flag is reset before asserting, so a failing check cannot carry the emulator
		// state into later tests.
		AppActivity.isSimulate = 0;
		assertEquals(1, sim);
	}

	@Test
	public void location() throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.2);
		l.setLongitude(121.4);
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// A last known GPS fix of 31.2, 121.4 must reach native as "postNewLocation" and also be
		// kept for getLongitude.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		call("startLocation", "{}");
		assertEquals(31.2, Native.last("postNewLocation").getDouble("Latitude"), 0);
		assertEquals(121.4, a.getLongitude(), 0);
		call("checkOpenLoaction", "{}");
		assertEquals(0, Native.last("checkLocationCallBack").getInt("close"));
		call("openLocation", "{}");
		// Asking to open location shows a toast and starts the system location settings screen.
		assertEquals("请到设置界面打开定位", toast());
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void locationCheckClosedWhenBothProvidersOff() throws Exception {
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		call("checkOpenLoaction", "{}");
		// With both providers off, the check reports close 1 and no location is posted; one
		// enabled provider is enough to report 0 again.
		assertEquals(1, Native.last("checkLocationCallBack").getInt("close"));
		assertNull(Native.last("postNewLocation"));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		call("checkOpenLoaction", "{}");
		assertEquals(0, Native.last("checkLocationCallBack").getInt("close"));
	}

	void net(boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State s = mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Mobile gets the requested state and wifi always ends disconnected, because s is reset
		// after the first pass; the broadcast then triggers the app's connectivity handling.
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(null, t, 0, true, s));
			s = NetworkInfo.State.DISCONNECTED;
		}
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void network() throws Exception {
		call("GetNetStatusOfDevice", "{}");
		// The default shadow network counts as wifi. A connected mobile network gives netKind "2"
		// with no toast, and losing every network gives netKind "0", a disconnection toast and an
		// empty status reply.
		assertEquals("1", Native.last("GetNetStatusOfDeviceResult").getString("isWifi"));
		net(true);
		assertEquals("2", Native.last("phoneNetStatusChanged").getString("netKind"));
		call("GetNetStatusOfDevice", "{}");
		assertEquals("1", Native.last("GetNetStatusOfDeviceResult").getString("3g/2g"));
		assertNull(toast());
		net(false);
		assertEquals("0", Native.last("phoneNetStatusChanged").getString("netKind"));
		assertEquals("您的链接已经断开，请重新登录", toast());
		call("GetNetStatusOfDevice", "{}");
		assertEquals(0, Native.last("GetNetStatusOfDeviceResult").length());
	}

	@Test
	public void battery() throws Exception {
		// Level 40 of scale 100 must arrive at native as level 40.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, Native.last("phoneBatteryChanged").getInt("level"));
	}

	@Test
	public void screen() throws Exception {
		// The "volume" field sets the window brightness. A showToast without "message" must show
		// nothing, so the toast count stays at 1.
		call("setDeviceBrightness", "{\"volume\":0.5}");
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0);
		a.KeepScreenLight(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		a.KeepScreenLight(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		call("Vibrator", "{}");
		assertArrayEquals(new long[] { 100, 100, 100, 1000 }, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		call("showToast", "{\"message\":\"你好\"}");
		call("showToast", "{}");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("你好", toast());
	}

	@Test
	public void exitNeedsTwoTapsWithin500ms() throws Exception {
		call("onAppExit", "{}");
		assertEquals("再按一次退出", toast());
		// Moving the stored time 500 ms earlier makes the second tap fall outside the window, so
		// it only repeats the prompt; the third tap, right after, kills the process.
		a.mExitDelayTime -= 500;
		call("onAppExit", "{}");
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		call("onAppExit", "{}");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Opens the exit dialog, presses the given button and runs queued work so the click's effects
	 * are visible.
	 */
	AlertDialog click(int button) throws Exception {
		call("OnExitGameScene", "{}");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void exitDialog() throws Exception {
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(a.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
		click(AlertDialog.BUTTON_POSITIVE);
		// Only the positive button finishes the activity and kills the process.
		assertTrue(a.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void clipboard() throws Exception {
		call("CopyToClipboard", "{\"text\":\"abc\"}");
		// An empty copy request must not overwrite the clipboard, so "abc" is still read back; a
		// null payload shows the parameter error toast.
		call("CopyToClipboard", "{}");
		a.getStringToClipboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abc", Native.last("findStringToClipboard").getString("text"));
		call("CopyToClipboard", null);
		assertEquals("参数错误", toast());
	}

	@Test
	public void browser() throws Exception {
		// Both message names must open the given url with ACTION_VIEW; without a url, no activity
		// starts.
		for (String m : new String[] { "OpenAndroidSafari", "openUrlOnBrowser" }) {
			call(m, "{\"url\":\"http://127.0.0.1/" + m + "\"}");
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + "http://127.0.0.1/" + m, i.getAction() + i.getDataString());
		}
		call("OpenAndroidSafari", "{}");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sceneLog() throws Exception {
		call("sceneOnEnterLog", "{\"scene_name_key\":\"hall\"}");
		java.util.List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("CrashReport");
		// Entering a scene must log the scene name under the CrashReport tag as its latest entry.
		assertEquals("putUserData scenenamekey=hall", l.get(l.size() - 1).msg);
	}
}
