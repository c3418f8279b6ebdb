/*
 * File helpers for text under external storage and for emptying a directory. Failures are logged
 * rather than thrown: reads report them as null, and writes and deletes just return.
 */
package com.pelnelio.base.tools;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class FileManager {
	private static final String TAG = "FileManager";

	public static void writeStringToSDCard(String dir, String file, String text, boolean replace) {
		try {
			// dir is appended to the storage path as a plain string, so it needs its own leading
			// slash: "/save" gives <storage>/save.
			File folder = new File(Environment.getExternalStorageDirectory() + dir);
			folder.mkdirs();
			// The append flag is the inverse of replace: true truncates the file, and false adds
			// the text after its current content.
			FileOutputStream out = new FileOutputStream(new File(folder, file), !replace);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "write failed: " + e);
		}
	}

	public static String readStringFromSDCard(String dir, String file) {
		File f = new File(Environment.getExternalStorageDirectory() + dir, file);
		if (!f.exists()) return null;
		try {
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) bos.write(buf, 0, len);
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "read failed: " + e);
			return null;
		}
	}

	public static void delete(JSONObject prms) {
		String path = prms == null ? "" : prms.optString("path");
		// listFiles yields null for an empty path, a missing path or a non-directory, and all of
		// these end in the log-and-return branch.
		File[] files = path.length() == 0 ? null : new File(path).listFiles();
		if (files == null) {
			Log.i(TAG, "delete: no directory " + path);
			return;
		}
		for (File f : files) {
			// Only regular files directly inside are deleted; subdirectories and their content are
			// left alone, and each delete result is logged.
			if (f.isFile()) Log.i(TAG, "delete " + f + " " + f.delete());
		}
	}
}
