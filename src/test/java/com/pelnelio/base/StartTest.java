/*
 * Checks one activity lifecycle: on launch the game locks landscape, stores isWeiXinInstall in
 * Cocos2dxPrefsFile and registers two receivers. getDeviceInfo replies with the activity's own
 * UDID, and destroying the activity unregisters both receivers.
 */
package com.pelnelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.drarenix.console.GameConsole;
import com.drarenix.zhajinghua.zhajinghua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startRegistersReceiversAndAnswersDeviceInfo() throws Exception {
		ActivityController<zhajinghua> game = GameConsole.launch();
		AppActivity activity = game.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).contains("isWeiXinInstall"));
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

		Native.call("getDeviceInfo", "{}");
		assertEquals(activity.getAppUdID(), Native.last("setDeviceInfo").getString("udid"));
		// The UDID must be exactly 32 lowercase hexadecimal digits.
		assertTrue(activity.getAppUdID().matches("[0-9a-f]{32}"));

		game.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
