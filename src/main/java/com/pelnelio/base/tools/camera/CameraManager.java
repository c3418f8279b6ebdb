/*
 * Lets the user pick a gallery image and copies it to a path chosen by the native side.
 * local_Choose_File_Start stores the target path and opens the picker. The activity must forward
 * its onActivityResult to OnActivityResult, which copies the picked content and then sends
 * "Local_Choose_File_End" with that path.
 */
package com.pelnelio.base.tools.camera;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class CameraManager {
	private static final String TAG = "CameraManager";
	public static final int REQUEST_CHOOSE_IMAGE = 0x1001;
	private AppActivity mActivity;
	/**
	 * Destination of the pending pick; a second start before the result arrives overwrites it.
	 */
	private String mPath = "";

	public CameraManager(AppActivity activity) {
		mActivity = activity;
	}

	public void local_Choose_File_Start(JSONObject prms) {
		mPath = prms == null ? "" : prms.optString("path");
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
	}

	public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		// false means the result belongs to another request; every result for this request returns
		// true, including cancel and failure.
		if (requestCode != REQUEST_CHOOSE_IMAGE) return false;
		if (resultCode != Activity.RESULT_OK) {
			Log.i(TAG, "choose image cancelled");
			return true;
		}
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
			File file = new File(mPath);
			// Missing parent directories are created, so a path into a folder that does not exist
			// yet can still be written.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
			in.close();
			out.close();
			final JSONObject obj = new JSONObject();
			obj.put("path", mPath);
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AndroidNDKHelper.SendMessageWithParameters("Local_Choose_File_End", obj);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "choose image failed: " + e);
			// On failure only a toast is shown, and nothing is sent to native.
			Toast.makeText(mActivity, "选择图片失败", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
