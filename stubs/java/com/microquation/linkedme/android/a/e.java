/*
 * Stand-in for the LinkedME SDK's request base (obfuscated name e): a(...) makes the short link from
 * the posted params without contacting a server: base url + "/" + 8 hex of the MD5 of the posted
 * JSON + "?" + the control params as a query.
 */
package com.microquation.linkedme.android.a;

import android.content.Context;
import android.util.Log;

import com.microquation.linkedme.android.util.h;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONObject;

public class e {
	protected h a_13;

	public e(Context context) {
		a_13 = new h(context);
	}

	public r a(JSONObject posted, String url, String path, int timeout) {
		Log.i("LinkedME", "post " + url + " path=" + path + " timeout=" + timeout + " " + posted);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(posted.toString().getBytes("UTF-8"));
			StringBuilder link = new StringBuilder(a_13.getAPIBaseUrl() + "/");
			for (int k = 0; k < 4; k++)
				link.append(String.format("%02x", md5[k]));
			JSONObject params = posted.optJSONObject("params");
			String sep = "?";
			for (Iterator<String> it = params.keys(); it.hasNext(); sep = "&") {
				String key = it.next();
				link.append(sep).append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(params.optString(key), "UTF-8"));
			}
			return new r(link.toString(), null);
		} catch (Exception ex) {
			return new r(null, ex.toString());
		}
	}
}
