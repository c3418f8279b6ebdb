/* Stand-in for OpenUDID: a random 64-bit hex id made once and kept in SharedPreferences. */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class OpenUDIDManager {
	private static String sId = null;

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		sId = sp.getString("openudid", null);
		if (sId == null) {
			sId = String.format("%016x", new SecureRandom().nextLong());
			sp.edit().putString("openudid", sId).commit();
		}
		Log.i("OpenUDIDManager", "init openudid=" + sId);
	}

	public static String getDeviceOpenUDID() {
		return sId;
	}
}
