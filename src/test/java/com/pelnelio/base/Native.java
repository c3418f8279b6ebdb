package com.pelnelio.base;

import com.drarenix.console.GameConsole;
import com.easyndk.classes.AndroidNDKHelper;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** The native game's side in tests: its calls into Java and its inbox. */
public class Native {
	/** Calls the activity's method through AndroidNDKHelper, as the native game does, and lets the work settle. */
	public static void call(String name, String json) throws Exception {
		AndroidNDKHelper.RecieveCppMessage(name, json == null ? null : new JSONObject(json));
		GameConsole.settle();
	}

	/** The last message sent to native under that name ({} for a null one), or null when none was sent. */
	public static JSONObject last(String name) throws Exception {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AndroidNDKHelper.TAG);
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.startsWith(name + " ")) {
				String json = logs.get(i).msg.substring(name.length() + 1);
				return json.equals("null") ? new JSONObject() : new JSONObject(json);
			}
		}
		return null;
	}
}
