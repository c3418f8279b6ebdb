/*
 * Saves a bitmap to the device photo album through MediaStore, either from a raw RGBA buffer or
 * from an image file named by "fullpath" in a JSON object. Every entry point ends in save, which
 * toasts success or failure; only the buffer variant returns whether an album entry was created.
 */
package com.pelnelio.base.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.pelnelio.base.tools.wx.WeiXinLogin;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class ImageTools {
	private static final String TAG = "ImageTools";

	public static boolean saveImageToAlbum(int w, int h, byte[] rgba, Context context) {
		Bitmap bmp = null;
		// The buffer needs at least w*h*4 bytes, so a 2x3 image needs 24. Extra bytes are ignored
		// because only that many are wrapped, and a short or empty buffer leaves bmp null so save
		// reports failure.
		if (rgba != null && w > 0 && h > 0 && rgba.length >= w * h * 4) {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, w * h * 4));
			bmp = WeiXinLogin.rotateBitmap(bmp, 0);
		}
		return save(bmp, context);
	}

	public static void saveScreemShotToAlbum(JSONObject prms, Context context) {
		save(decode(prms), context);
	}

	public static void saveImageToAlbum(JSONObject prms, Activity activity) {
		save(decode(prms), activity);
	}

	private static Bitmap decode(JSONObject prms) {
		String path = prms == null ? "" : prms.optString("fullpath");
		return path.length() == 0 ? null : BitmapFactory.decodeFile(path);
	}

	private static boolean save(Bitmap bmp, final Context context) {
		String uri = null;
		try {
			if (bmp != null)
				uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "drarenix_" + System.currentTimeMillis(), "");
		} catch (Exception e) {
			Log.e(TAG, "save failed: " + e);
		}
		Log.i(TAG, "saved to " + uri);
		// A null bitmap, a failed insert and an insert returning null all yield the failure text.
		final String text = uri != null ? "图片已保存到相册" : "图片保存失败";
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// Activities get the toast posted to their UI thread; other contexts show it on the
		// calling thread.
		if (context instanceof Activity) ((Activity) context).runOnUiThread(toast);
		else toast.run();
		return uri != null;
	}
}
