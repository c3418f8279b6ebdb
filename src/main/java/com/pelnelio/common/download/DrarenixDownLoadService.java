/*
 * A started service that downloads a file over HTTP into the public Downloads directory, shows
 * progress in a notification, and opens the result with the package installer. Each start command
 * runs one download on its own thread. The intent supplies "url", an optional notification "id"
 * and an optional "appName" for the notification title.
 */
package com.pelnelio.common.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DrarenixDownLoadService extends Service {
	private static final String TAG = "DrarenixDownLoadService";
	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Without a url there is nothing to do, so this start is stopped and, being not sticky, is
		// not restarted.
		if (intent == null || intent.getStringExtra("url") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Downloads started with the same id share one notification; the id defaults to 0.
		final int id = intent.getIntExtra("id", 0);
		final String url = intent.getStringExtra("url");
		final String fileName = new DrarenixAPPRecommend().geturlfilename(url);
		final String appName = intent.getStringExtra("appName") != null ? intent.getStringExtra("appName") : fileName;
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel, so "download" is created before any notify.
		if (Build.VERSION.SDK_INT >= 26)
			mManager.createNotificationChannel(new NotificationChannel("download", "download", NotificationManager.IMPORTANCE_LOW));
		new Thread(new Runnable() {
			public void run() {
				download(id, url, appName, fileName);
				// stopSelf with the start id ends the service only once the most recently started
				// download has finished.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Builds either an ongoing progress notification (when text is null) or a dismissible result
	 * notification with text. Both use the same id, so the result replaces the progress bar.
	 */
	private void notify(int id, String title, String text, int percent) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "download")
				: new Notification.Builder(this);
		// Falls back to the system download icon when the application declares none.
		int icon = getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download).setContentTitle(title);
		if (text != null)
			builder.setContentText(text).setAutoCancel(true);
		else
			builder.setProgress(100, percent, false).setOngoing(true);
		mManager.notify(id, builder.build());
	}

	private void download(int id, String url, String appName, String fileName) {
		Log.i(TAG, "download " + url);
		notify(id, appName, null, 0);
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			File file = new File(dir, fileName);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Redirects are followed; only a final 200 is accepted, and anything else goes to the
			// failure path.
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != 200)
				throw new Exception("http " + conn.getResponseCode());
			long total = conn.getContentLength(), done = 0;
			int last = 0, n;
			byte[] buf = new byte[8192];
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// A missing length of -1 keeps the bar at 0 until completion.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Updates only after a rise of at least 5 points. With 1,000,000 bytes read in
					// 8192-byte chunks, the first update comes after the seventh chunk, at 57344
					// bytes and 5 percent.
					if (percent >= last + 5) {
						last = percent;
						notify(id, appName, null, percent);
					}
				}
			} finally {
				// Closes the file and the connection on both success and a failed read.
				out.close();
				in.close();
				conn.disconnect();
			}
			notify(id, appName, "下载完成", 100);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// A service has no activity task, so the install screen needs NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			notify(id, appName, "下载失败", 0);
			// The download thread has no Looper, so the toast is posted to the main one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
