/*
 * Tests the web views, the assistive button, app install and launch, and downloads and updates.
 * Calls go either straight to the activity or through Native.call. view(i) settles pending work
 * first, then returns the i-th child added under the content view, so each assertion sees the
 * layout after the calls before it. Downloads run by building DrarenixDownLoadService by hand from
 * the intent the app started, and they fetch files from a LocalServer.
 */
package com.pelnelio.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.drarenix.console.GameConsole;
import com.drarenix.zhajinghua.zhajinghua;
import com.pelnelio.common.download.DrarenixDownLoadService;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebAssistiveAppsTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<zhajinghua> ctl;
	AppActivity game;

	@Before
	public void setUp() throws Exception {
		ctl = GameConsole.launch();
		game = ctl.get();
	}

	View view(int i) throws Exception {
		GameConsole.settle();
		ViewGroup c = game.findViewById(android.R.id.content);
		// Returns null rather than throwing when there are fewer than i + 1 children, which tests
		// use to check removal.
		return c.getChildCount() > i ? c.getChildAt(i) : null;
	}

	@Test
	public void webViews() throws Exception {
		// Key 1 names this web view, and each of the following calls must use the same key to
		// reach it.
		game.displayWebViewEx(0, 0, 300, 200, 1);
		game.updateWebViewExURL("http://127.0.0.1/a", 1);
		game.updateWebViewExContent("<b>x</b>", 1);
		game.setWebViewExVisible(false, 1);
		WebView w = (WebView) view(0);
		assertEquals(300, w.getLayoutParams().width);
		assertEquals("http://127.0.0.1/a", shadowOf(w).getLastLoadedUrl());
		assertEquals("<b>x</b>", shadowOf(w).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, w.getVisibility());
		game.removeWebViewEx(1);
		game.loadLocalUrl("a.html");
		w = (WebView) view(0);
		assertEquals("file:///android_asset/a.html", shadowOf(w).getLastLoadedUrl());
		shadowOf(w).setCanGoBack(true);
		// Key code 4 is KEYCODE_BACK. While the page can go back, Back navigates inside it; once
		// it cannot, Back removes the web view.
		game.onKeyDown(4, new KeyEvent(0, 4));
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		shadowOf(w).setCanGoBack(false);
		game.onKeyDown(4, new KeyEvent(0, 4));
		assertNull(view(0));
	}

	@Test
	public void webViewWithoutKeyIsKeyZero() throws Exception {
		// The overloads without a key act on key 0. The URL update with key 0 reaches the view,
		// the content update with key 5 does not, and the second argument becomes topMargin.
		game.displayWebViewEx(1, 2, 3, 4);
		game.updateWebViewExURL("http://127.0.0.1/b", 0);
		game.updateWebViewExContent("c", 5);
		game.setWebViewExVisible(false);
		WebView w = (WebView) view(0);
		assertEquals(2, ((FrameLayout.LayoutParams) w.getLayoutParams()).topMargin);
		assertEquals("http://127.0.0.1/b", shadowOf(w).getLastLoadedUrl());
		assertNull(shadowOf(w).getLastLoadDataWithBaseURL());
		assertEquals(View.GONE, w.getVisibility());
		game.removeWebViewEx();
		assertNull(view(0));
	}

	@Test
	public void assistiveTouch() throws Exception {
		// hidden 1 makes the button appear and hidden 0 hides it. A click opens a popup with the
		// latest chat content, which later messages update.
		Native.call("recvAssistiveVisible", "{\"hidden\":1}");
		Native.call("recvClubNewChatCome", "{\"content\":\"a\"}");
		View b = view(0);
		b.performClick();
		TextView t = (TextView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("a", t.getText().toString());
		Native.call("recvClubNewChatCome", "{\"content\":\"hi\"}");
		assertEquals("hi", t.getText().toString());
		Native.call("recvAssistiveVisible", "{\"hidden\":0}");
		assertEquals(View.GONE, b.getVisibility());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		Native.call("recvAssistiveVisible", "{\"hidden\":1}");
		// Pausing hides the button, resuming shows it again, and destroying removes it.
		ctl.pause();
		assertEquals(View.GONE, view(0).getVisibility());
		ctl.resume();
		assertEquals(View.VISIBLE, view(0).getVisibility());
		ctl.pause().stop().destroy();
		assertNull(view(0));
	}

	@Test
	public void otherApps() throws Exception {
		LocalServer s = new LocalServer();
		s.answer("/G.apk", null, new byte[3000]);
		GameConsole.install("com.tencent.mm");
		Native.call("checkAppInstall", "{\"appInstallArray\":[{\"package\":\"com.tencent.mm\"},{\"package\":\"x.y\"}]}");
		// The flags follow the order of appInstallArray: 1 for an installed package, 0 otherwise.
		assertEquals("1,0", Native.last("checkAppInstallCallback").getString("appInstallStr"));
		Native.call("openApp", "{\"package\":\"com.tencent.mm\"}");
		assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// For a package that is not installed, openApp shows a toast naming appname and starts the
		// download service for androidUrl.
		Native.call("openApp", "{\"package\":\"x.y\",\"appname\":\"XY\",\"androidUrl\":\"" + s.url("/G.apk") + "\"}");
		assertEquals("XY后台下载中", ShadowToast.getTextOfLatestToast());
		// The service is created and started from the captured intent. When it finishes it starts
		// the package installer on the saved file and posts a notification with id 10000.
		Robolectric.buildService(DrarenixDownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		GameConsole.settle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(3000, new File(install.getData().getPath()).length());
		assertTrue(install.getData().getPath().endsWith("/g.apk"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载完成", shadowOf(nm).getNotification(10000).extras.get(Notification.EXTRA_TEXT));
		// No answer is registered at /none.apk, so this second download fails, and its
		// notification uses id 10001.
		Native.call("downLoadAndroidApp", "{\"url\":\"" + s.url("/none.apk") + "\"}");
		Robolectric.buildService(DrarenixDownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		GameConsole.settle();
		assertEquals("下载失败", shadowOf(nm).getNotification(10001).extras.get(Notification.EXTRA_TEXT));
		s.stop();
	}

	AlertDialog update(String json) throws Exception {
		// Every call sends open "1" and a fixed url. json adds members and must start with a
		// comma.
		Native.call("updateAndroidApp", "{\"open\":\"1\",\"url\":\"http://127.0.0.1/u.apk\"" + json + "}");
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateComparesVersionAndForces() throws Exception {
		// A version of "100", no version, or "1.0.1" shows no dialog, while "101" does. Any later
		// calls in this test all follow this sequence.
		assertNull(update(",\"version\":\"100\""));
		assertNull(update(""));
		assertNull(update(",\"version\":\"1.0.1\""));
		AlertDialog d = update(",\"version\":\"101\"");
		assertEquals("新版本更新", shadowOf(d).getTitle());
		assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The positive button starts the download service with the given url. A normal update
		// leaves the activity running.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameConsole.settle();
		assertEquals("http://127.0.0.1/u.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
		assertFalse(game.isFinishing());
		// forceUpdate "1" with a forceVersion gives a dialog that cannot be cancelled, has no
		// Cancel button and finishes the activity once the download starts.
		d = update(",\"version\":\"200\",\"forceUpdate\":\"1\",\"forceVersion\":\"100\"");
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameConsole.settle();
		assertTrue(game.isFinishing());
		assertNotNull(shadowOf(app).getNextStartedService());
		// Without forceVersion, a forced update stays cancelable.
		assertTrue(shadowOf(update(",\"version\":\"200\",\"forceUpdate\":\"1\"")).isCancelable());
	}

	@Test
	public void isMarketPicksTheDownload() throws Exception {
		// The m91 package downloads from a URL containing the asserted host under the first sdk
		// value, and shows the not-deployed toast under sdk "91". The plain package uses a fixed
		// download URL. An unknown package shows a toast with slightly different wording.
		Native.call("openApp", "{\"package\":\"com.drarenix.brnn.m91\",\"sdk\":\"xiaomi\"}");
		assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").contains("91.com"));
		Native.call("openApp", "{\"package\":\"com.drarenix.brnn.m91\",\"sdk\":\"91\"}");
		assertEquals("该程序尚未部署，敬请期待...", ShadowToast.getTextOfLatestToast());
		Native.call("openApp", "{\"package\":\"com.drarenix.brnn\"}");
		assertEquals("https://files.example/brnn.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
		Native.call("openApp", "{\"package\":\"x.y\",\"sdk\":\"baidu\"}");
		assertEquals("该程序上部署，敬请期待...", ShadowToast.getTextOfLatestToast());
	}
}
