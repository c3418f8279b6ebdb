/*
 * Blocking HTTP helpers that return the whole response body as bytes, or null on any failure, plus
 * a PNG encoder for bitmaps. Being blocking network calls, they must not run on the Android main
 * thread.
 */
package com.pelnelio.base.tools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	private static final String TAG = "Util";

	public static byte[] httpGet(String url) {
		return request(url, null);
	}

	public static byte[] httpPost(String url, String body) {
		// A null body marks GET inside request, so a null POST body is turned into an empty one to
		// still send a POST.
		return request(url, body == null ? "" : body);
	}

	private static byte[] request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read time out after 20000 ms.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.getOutputStream().write(body.getBytes("UTF-8"));
			}
			// Only 200 counts as success; any other status, 204 included, returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) bos.write(buf, 0, len);
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. With recycle true, the bitmap can
		// no longer be drawn once this returns.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		if (recycle) bmp.recycle();
		return bos.toByteArray();
	}
}
