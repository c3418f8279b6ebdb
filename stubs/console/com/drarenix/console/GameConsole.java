/*
 * Stand-in for the native Cocos2d-x game: the console that starts the program. It launches
 * zhajinghua under Robolectric as a device would (manifest permissions granted, the sticky
 * connectivity broadcast sent), prints every message to native, toast, dialog, notification and
 * started activity/service, then reads lines from standard input:
 *   name {json}        the native call through AndroidNDKHelper (name null: a null JSONObject)
 *   name [args]        a direct call on the activity (int, boolean, double, String, JSON, byte[] as base64)
 *   @result requestCode resultCode {extras}|uri    an answer from another app
 *   @start Activity {extras}   another app starts one of ours
 *   @broadcast action {extras} ("wifi"/"mobile" 0/1 set the network for a connectivity change)
 *   @location lat lng|off (off: both providers off, no last location), @install package, @key code
 *   @click positive|negative (dialog buttons) or @click TEXT (taps the shown view with that text)
 *   a line ending in " &" is not waited for, so the next line follows at once
 * Run: java -cp ... com.drarenix.console.GameConsole
 */
package com.drarenix.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarenix.zhajinghua.zhajinghua;
import com.easyndk.classes.AndroidNDKHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
	private static Activity mGame;
	private static int mLogs, mToasts, mDialogs, mStartId;
	private static String mState = "", mViews = "", mNotes = "";
	private static final List<ShadowActivity.IntentForResult> mForResult = new ArrayList<>();

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(GameConsole.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ActivityController<zhajinghua> game = launch();
		System.out.println("zhajinghua created and resumed; receivers: " + receivers());
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !ShadowProcess.wasKilled(android.os.Process.myPid())) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			System.out.println("> " + line);
			boolean wait = !line.endsWith(" &");
			if (!wait) line = line.substring(0, line.length() - 2).trim();
			try {
				run(line);
			} catch (Throwable e) {
				Throwable c = e.getCause() != null ? e.getCause() : e;
				System.out.println("error: " + c);
			}
			if (wait) settle();
			report();
		}
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
			System.out.println("process ended");
			return;
		}
		game.pause().stop().destroy();
		System.out.println("zhajinghua destroyed; receivers: " + receivers());
	}

	/** Starts zhajinghua as a device would: permissions granted, wifi up, the sticky connectivity broadcast sent. */
	public static ActivityController<zhajinghua> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
		// All permissions the manifest requests are granted before launch, whereas a device asks
		// at runtime for dangerous ones, so the app's permission-request paths do not run here.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 1000 ms duration and no preparation delay, whatever the
		// file holds, unlike a real player that reads the media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		setNetwork(true, false);
		// This connectivity broadcast carries no extras, while the platform's own carries the
		// network info and a no-connectivity flag.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<zhajinghua> game = Robolectric.buildActivity(zhajinghua.class, launcher).setup();
		mGame = game.get();
		return game;
	}

	static void setNetwork(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
	}

	/** Runs the main looper and waits for background work until nothing new happens for a second (30 s at most). */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis();
		int seen = -1;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 1000) {
			shadowOf(Looper.getMainLooper()).idle();
			int now = ShadowLog.getLogs().size() + ShadowToast.shownToastCount() + notes().hashCode();
			if (now != seen) {
				seen = now;
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}

	static void run(String line) throws Exception {
		String[] p = line.split("\\s+", 2);
		String rest = p.length > 1 ? p[1].trim() : "";
		Application app = RuntimeEnvironment.getApplication();
		if (p[0].equals("@result")) {
			String[] r = rest.split("\\s+", 3);
			int code = Integer.parseInt(r[0]);
			Intent data = r.length < 3 ? null : r[2].startsWith("{") ? extras(new Intent(), r[2]) : new Intent().setData(Uri.parse(r[2]));
			deliver(code, Integer.parseInt(r[1]), data);
		} else if (p[0].equals("@start")) {
			String[] r = rest.split("\\s+", 2);
			Intent intent = extras(new Intent().setClassName(app, r[0]), r.length > 1 ? r[1] : "{}");
			// Another app's start builds a new instance and runs create, start and resume at once,
			// with no launch-mode or task handling as on a device, so onNewIntent is never called.
			Robolectric.buildActivity(Class.forName(r[0]).asSubclass(Activity.class), intent).setup();
		} else if (p[0].equals("@broadcast")) {
			String[] r = rest.split("\\s+", 2);
			JSONObject json = new JSONObject(r.length > 1 ? r[1] : "{}");
			if (r[0].equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// For a connectivity change, the JSON keys wifi and mobile only set the shadow
				// network state and are passed as plain int extras, not as the platform's
				// network-info extras.
				setNetwork(json.optInt("wifi") == 1, json.optInt("mobile") == 1);
			}
			app.sendBroadcast(extras(new Intent(r[0]), json.toString()));
		} else if (p[0].equals("@location")) {
			String[] r = rest.split("\\s+");
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			if (r[0].equals("off")) {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					shadowOf(lm).setProviderEnabled(provider, false);
					shadowOf(lm).setLastKnownLocation(provider, null);
				}
				return;
			}
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setLatitude(Double.parseDouble(r[0]));
			loc.setLongitude(Double.parseDouble(r[1]));
			// Only the GPS provider is enabled and given a last known location; registered
			// location listeners get no update, as they would on a device.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		} else if (p[0].equals("@install")) {
			install(rest);
		} else if (p[0].equals("@click") && !rest.matches("positive|negative")) {
			find(mGame.getWindow().getDecorView(), rest).performClick();
		} else if (p[0].equals("@click")) {
			AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
			dlg.getButton(rest.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (p[0].equals("@key")) {
			int code = Integer.parseInt(rest);
			// onKeyDown is called directly, with no window dispatch and no following key-up,
			// unlike a hardware key press.
			System.out.println("→ " + mGame.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		} else if (rest.startsWith("[")) {
			System.out.println("→ " + call(mGame, p[0], new JSONArray(rest)));
		} else {
			AndroidNDKHelper.RecieveCppMessage(p[0], rest.equals("null") || rest.length() == 0 ? null : new JSONObject(rest));
		}
	}

	/** Installs a package with a launcher activity, as another app on the device. */
	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The launcher activity is always the package name plus .MainActivity, whatever the real
		// app uses.
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A direct call: the overload whose parameters take the arguments. */
	public static Object call(Object target, String name, JSONArray args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			Class<?>[] t = m.getParameterTypes();
			if (!m.getName().equals(name) || t.length != args.length()) continue;
			Object[] v = new Object[t.length];
			try {
				for (int i = 0; i < t.length; i++) {
					v[i] = t[i] == int.class ? (Object) args.getInt(i) : t[i] == boolean.class ? (Object) args.getBoolean(i)
							: t[i] == double.class ? (Object) args.getDouble(i) : t[i] == float.class ? (Object) (float) args.getDouble(i)
							: t[i] == String.class ? args.getString(i) : t[i] == JSONObject.class ? args.getJSONObject(i)
							: Base64.decode(args.getString(i), Base64.DEFAULT);
				}
			} catch (Exception e) {
				continue;
			}
			return m.invoke(target, v);
		}
		throw new NoSuchMethodException(name + args);
	}

	static Intent extras(Intent intent, String json) throws Exception {
		JSONObject o = new JSONObject(json);
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			Object v = o.get(k);
			if (v instanceof Integer) intent.putExtra(k, (Integer) v);
			else if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
			else if (v instanceof Double) intent.putExtra(k, (Double) v);
			else intent.putExtra(k, v.toString());
		}
		return intent;
	}

	/** An answer for a request code goes back to the activity that asked for it. */
	static void deliver(int requestCode, int resultCode, Intent data) {
		for (ShadowActivity.IntentForResult r : mForResult) {
			if (r.requestCode == requestCode) {
				mForResult.remove(r);
				shadowOf(mGame).receiveResult(r.intent, resultCode, data);
				return;
			}
		}
		// A result whose request code matches no recorded request still reaches onActivityResult,
		// which a device never does.
		shadowOf(mGame).callOnActivityResult(requestCode, resultCode, data);
	}

	static String receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size() + "";
	}

	/** Prints what happened since the last report, and runs what was started in this app. */
	static void report() throws Exception {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; mLogs < logs.size(); mLogs++) {
			ShadowLog.LogItem l = logs.get(mLogs);
			if (l.tag.equals(AndroidNDKHelper.TAG)) System.out.println("native <- " + l.msg);
			else if (l.type >= android.util.Log.INFO) System.out.println("log " + l.tag + ": " + l.msg);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text"));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; mDialogs < dialogs.size(); mDialogs++) {
			Dialog d = dialogs.get(mDialogs);
			String s = d.getClass().getSimpleName();
			if (d instanceof AlertDialog) {
				AlertDialog a = (AlertDialog) d;
				s += " '" + shadowOf(a).getTitle() + "' '" + shadowOf(a).getMessage() + "'";
				for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					if (a.getButton(b) != null && a.getButton(b).getVisibility() == View.VISIBLE) s += " [" + a.getButton(b).getText() + "]";
				}
			}
			System.out.println("dialog: " + s + describe(d.getWindow().getDecorView()));
		}
		Application app = RuntimeEnvironment.getApplication();
		ShadowActivity.IntentForResult fr;
		while ((fr = shadowOf(mGame).getNextStartedActivityForResult()) != null) if (fr.requestCode >= 0) mForResult.add(fr);
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			String code = "";
			for (ShadowActivity.IntentForResult r : mForResult) {
				if (r.intent.filterEquals(started)) code = " for result " + r.requestCode;
			}
			System.out.println("activity started" + code + ": " + started + " " + started.getExtras());
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
				settle();
				if (c.get().isFinishing() && code.length() > 0) {
					deliver(Integer.parseInt(code.substring(12)), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				settle();
				report();
			}
		}
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("service started: " + started + " " + started.getExtras());
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
				Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started)
						.create().startCommand(0, ++mStartId);
				settle();
				report();
			}
		}
		String notes = notes();
		if (!notes.equals(mNotes)) System.out.print(mNotes = notes);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		String state = "state: brightness " + mGame.getWindow().getAttributes().screenBrightness + ", wake lock "
				+ (lock != null && lock.isHeld() ? "held" : "released") + ", vibration "
				+ Arrays.toString(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern())
				+ (mGame.isFinishing() ? ", finishing" : "");
		if (!state.equals(mState)) System.out.println(mState = state);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		String views = "views:" + describe(mGame.findViewById(android.R.id.content))
				+ (popup != null && popup.isShowing() ? " popup" + describe(popup.getContentView()) : "");
		if (!views.equals(mViews)) System.out.println(mViews = views);
	}

	static String notes() {
		String notes = "";
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			notes += "notification: " + n.extras.get(Notification.EXTRA_TITLE) + " '" + n.extras.get(Notification.EXTRA_TEXT)
					+ "' progress " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) + "\n";
		}
		return notes;
	}

	/** The shown view under v whose text is the given one. */
	static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		if (v == mGame.getWindow().getDecorView()) throw new IllegalArgumentException("no shown view with text " + text);
		return null;
	}

	/** The web views and texts under a view. */
	static String describe(View v) {
		String s = "";
		if (v instanceof WebView) {
			WebView w = (WebView) v;
			String data = shadowOf(w).getLastLoadDataWithBaseURL() != null ? shadowOf(w).getLastLoadDataWithBaseURL().data : null;
			s += " WebView[" + w.getLeft() + "," + w.getTop() + " " + w.getLayoutParams().width + "x" + w.getLayoutParams().height
					+ (v.getVisibility() == View.VISIBLE ? "" : " hidden") + " url=" + shadowOf(w).getLastLoadedUrl() + " data=" + data + "]";
		} else if (v instanceof TextView) {
			s += " " + v.getClass().getSimpleName() + "'" + ((TextView) v).getText() + "'" + (v.getVisibility() == View.VISIBLE ? "" : " hidden");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += describe(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
