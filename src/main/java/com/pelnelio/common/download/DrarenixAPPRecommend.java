/*
 * Bridges a cocos2d-x game to Android for other apps: it reports which listed packages are
 * installed, launches an installed app or starts a background download of its APK, and offers a
 * self-update dialog. Requests arrive as JSONObject parameters; install results go back to native
 * code through AndroidNDKHelper on the GL thread. Every download is handed to
 * DrarenixDownLoadService with an id taken from the shared counter. init must run before any other
 * call, because each method reads mActivity.
 */
package com.pelnelio.common.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pelnelio.base.AppActivity;
import com.pelnelio.base.tools.DrarenixRes;
import com.easyndk.classes.AndroidNDKHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DrarenixAPPRecommend {
	/**
	 * Activity used for package queries, toasts, dialogs, starting services and posting to the GL
	 * thread; it is null until init runs.
	 */
	private AppActivity mActivity;
	/**
	 * Id for the next download request, starting at 10000 and incremented after each service
	 * start, so requests from one instance carry distinct ids.
	 */
	private int count = 10000;

	public void init(AppActivity activity) {
		mActivity = activity;
	}

	/**
	 * Reads appInstallArray and answers with appInstallStr, a comma-joined list of 1 (installed)
	 * or 0 (not found) in input order. For example, three packages where only the second is
	 * installed give "0,1,0". A missing array logs the error and sends no callback.
	 */
	public void checkAppInstall(JSONObject prms) {
		Log.v("cocos2dx", "checkAppInstall");
		if (prms != null) {
			JSONArray arrayApp = null;
			try {
				arrayApp = prms.getJSONArray("appInstallArray");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (arrayApp != null) {
				// Filled in parallel with installStr, but only the string is sent.
				JSONArray arrayRet = new JSONArray();
				String installStr = "";
				try {
					// A JSONException on any entry ends the loop, so the callback carries only the
					// results gathered before the bad entry.
					for (int i = 0; i < arrayApp.length(); i++) {
						JSONObject js = (JSONObject) arrayApp.get(i);
						String packageName = js.getString("package");
						Log.v("cocos2dx", packageName);
						PackageInfo packageInfo;
						try {
							packageInfo = mActivity.getPackageManager()
									.getPackageInfo(
											packageName,
											0);
						} catch (PackageManager.NameNotFoundException e) {
							packageInfo = null;
							e.printStackTrace();
						}
						
						// The first entry gets no leading comma; each later one is prefixed with
						// ",".
						if (packageInfo == null) {
							arrayRet.put(0);
							if (installStr.length() == 0) {
								installStr = "0";
							} else {
								installStr += ",0";
							}
							
						} else {
							arrayRet.put(1);
							if (installStr.length() == 0) {
								installStr = "1";
							} else {
								installStr += ",1";
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				final JSONObject obj = new JSONObject();
				try {
					obj.put("appInstallStr", installStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Delivered on the GL thread so the native callback runs on the engine's thread.
				mActivity.runOnGLThread(new Runnable(){
					@Override 
					public void run(){ 
						AndroidNDKHelper.SendMessageWithParameters("checkAppInstallCallback", obj); 
					}});
			}
		}
	}

	/**
	 * Launches the named package if it is installed; otherwise it resolves a download URL and
	 * starts the download service. forceDownload "1" skips the install check, so the download path
	 * is taken even when the app is present.
	 */
	public void openApp(JSONObject prms) {
		Log.v("openApp", prms.toString());
		Log.v("cocos2dx", "openApp");
		String app = prms.optString("package");
		String spcecialUrl = prms.optString("androidUrl");
		String forceDownload = prms.optString("forceDownload");
		boolean bForceToDownLoad = false;
		if (forceDownload != null && "1".equals(forceDownload)) {
			bForceToDownLoad = true;
		}
		if (app != null) {
			PackageInfo packageInfo = null;
			if (!bForceToDownLoad) {
				try {
					packageInfo = mActivity.getPackageManager().getPackageInfo(
							app, 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
					e.printStackTrace();
				}
			}
			if (packageInfo == null) {
				int state = getExternalStorageState();
				// Downloads go ahead only when storage reports 2 (mounted read-write); read-only
				// or unavailable storage stops here with a toast.
				if (state != 2) {
					Toast.makeText(mActivity.getApplicationContext(),
							"存储卡异常，请检查你的存储卡", Toast.LENGTH_SHORT).show();
					return;
				}
				String appName = prms.optString("appname");
				String url = prms.optString("download_url");

				String market = prms.optString("sdk");
				// A market build (see isMarket) picks its URL and display name from the package;
				// other builds use a different URL table and keep appname from the request.
				if (isMarket(market)) {

					if (app.equals("com.drarenix.brnn.m91")) {
						url = "http://apk.91.com/soft/Controller.ashx?Action=Download&id=40255260";
						appName = mActivity.getString(DrarenixRes.getRes("brnn_app"));
					} else if (app.equals("com.drarenix.zhajinghua.m91")) {
						url = "http://apk.91.com/soft/Controller.ashx?Action=Download&id=40396918";
						appName = mActivity.getString(DrarenixRes.getRes("zjh_app"));
					} else if (app.equals("com.drarenix.errenmajiang.m91")) {
						url = "http://apk.91.com/soft/Controller.ashx?Action=Download&id=40413062";
						appName = mActivity.getString(DrarenixRes.getRes("mj_app"));
					} else if (app.equals("com.drarenix.killbulls.m91")) {
						url = "http://apk.91.com/soft/Controller.ashx?Action=Download&id=40218262";
						appName = mActivity.getString(DrarenixRes.getRes("dnn_app"));
					}

					// A non-empty androidUrl always overrides the table URL in both branches.
					if (spcecialUrl != null && spcecialUrl.length() > 0) {
						url = spcecialUrl;
					}

					// optString yields "" for a missing key, and a literal "null" string is
					// treated the same, so both abort with a toast.
					if (url == null || "".equals(url) || "null".equals(url)) {
						Toast.makeText(mActivity,
								"该程序上部署，敬请期待...", Toast.LENGTH_LONG)
								.show();
						return;
					}

				} else {
					if (app.equals("com.drarenix.brnn")) {
						url = "https://files.example/brnn.apk";
					} else if (app.equals("com.drarenix.zhajinghua")) {
						url = "https://files.example/zjh.apk";
					} else if (app.equals("com.drarenix.killbulls")) {
						url = "https://files.example/dnn.apk";
					}else if (app.equals("com.drarenix.errenmajiang")) {
						url = "https://files.example/blmj.apk";
					}else if (app.equals("com.drarenix.dzpk")) {
						url = "https://files.example/dzpk.apk";
					} else if (app.equals("com.drarenix.ddz")) {
						url = "https://files.example/ddz.apk";
					}else if (app.equals("com.pelnelio.FishHunter")) {
						url = "https://files.example/bljjby.apk";
					}

					if (spcecialUrl != null && spcecialUrl.length() > 0) {
						url = spcecialUrl;
					}

					if (url == null || "".equals(url) || "null".equals(url)) {
						Toast.makeText(mActivity, "该程序尚未部署，敬请期待...",
								Toast.LENGTH_LONG).show();
						return;
					}

				}

				// Network state only picks which toast is shown; the service is started either
				// way.
				boolean netflag = isNetworkAvailable();
				Log.i("TAG", "网络状况netflag：   " + netflag);
				if (netflag == false) {
					Toast.makeText(mActivity.getApplicationContext(),
							"网络异常，请检查你的网络", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity.getApplication(),
							appName+"后台下载中", Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent(mActivity,
						DrarenixDownLoadService.class);
				// Uses the current counter, then advances it so the next request gets a new id.
				intent.putExtra("id", count);
				intent.putExtra("url", url);
				intent.putExtra("appName", appName);
				count++;
				mActivity.startService(intent);
			} else {

				startAppByPackageName(app);

			}
		}
	}

	/**
	 * Compares the local version with the remote one and shows an update dialog only when open is
	 * "1", the remote version is all digits, url is non-empty and the remote version is higher.
	 */
	public void updateAndroidApp(JSONObject json, String version) {
		if (json != null) {
			String strOpen = json.optString("open");
			String strVersion = json.optString("version");
			String strCancel = json.optString("cancelBtnTitle");
			String strOk = json.optString("jumpBtnTitle");
			String strUpdateTitle = json.optString("updateTitle");
			String strContent = json.optString("updateContent");
			final String strUrl = json.optString("url");
			String strForceUpdate = json.optString("forceUpdate");
			String strForceUpdateVersion = json.optString("forceVersion");

			if (strOpen != null && strOpen.equals("1")) {
				if (!strVersion.matches("\\d+")) {
					Log.e("updateAndroidApp", " version error ");
				} else if (strUrl.length() == 0) {
					Log.e("updateAndroidApp", " strUrl error ");
				} else {
					// Dots are removed before parsing, so "1.2.3" becomes 123; a remote version of
					// "124" then shows the dialog, while "123" logs and returns.
					String strVer = version.replace(".", "");
					int nVer = Integer.parseInt(strVer);
					if (nVer >= Integer.parseInt(strVersion)) {
						Log.e("updateAndroidApp",
								"  local version big than umeng version ");
					} else {

						// Empty labels fall back to built-in Chinese defaults.
						if (strCancel.length() == 0) {
							strCancel = "取消";
						}
						if (strOk.length() == 0) {
							strOk = "更新";
						}
						if (strUpdateTitle.length() == 0) {
							strUpdateTitle = "新版本更新";
						}
						if (strContent.length() == 0) {
							strContent = "玩游戏就是要快乐，新版更快乐，请更新体验";
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						boolean bForceUpdate = false;
						// 强制更新
						if (strForceUpdate.equals("1")
								&& strForceUpdateVersion.matches("\\d+")
								&& Integer.parseInt(strForceUpdateVersion) >= nVer) {
							bForceUpdate = true;
							String strForceUpdateContent = json
									.optString("forceUpdateContent");
							if (strForceUpdateContent != null
									&& strForceUpdateContent.length() > 0) {
								strContent = strForceUpdateContent;
							}
							// A forced dialog cannot be dismissed and gets no cancel button, so
							// the only choice is the update button.
							builder.setCancelable(false);
							strOk = "强制更新";

						} else {
							builder.setNegativeButton(strCancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
						}

						// Copied to a final local so the anonymous listener can read it.
						final boolean bForce = bForceUpdate;
						builder.setPositiveButton(strOk,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										// On a forced update the activity is finished before the
										// download service is started.
										if (bForce) {
											mActivity.finish();
										}

										Toast.makeText(
												mActivity.getApplication(),
												"后台更新中...",Toast.LENGTH_SHORT)
												.show();
										Intent intent = new Intent(mActivity,
												DrarenixDownLoadService.class);
										intent.putExtra("id", count);
										intent.putExtra("url", strUrl);
										count++;
										mActivity.startService(intent);

									}
								});

						builder.setMessage(strContent);
						builder.setTitle(strUpdateTitle);
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			} else {
				Log.e("updateAndroidApp", " is not open ");
			}
		}
	}

	/**
	 * Starts a background download of url with no appName extra, using and advancing the shared id
	 * counter.
	 */
	public void downLoadApp(JSONObject json) {
		final String strUrl = json.optString("url");
		Toast.makeText(mActivity.getApplication(), "后台更新中...",Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(mActivity, DrarenixDownLoadService.class);
		intent.putExtra("id", count);
		intent.putExtra("url", strUrl);
		count++;
		mActivity.startService(intent);

	}

	/**
	 * Returns the lower-cased text after the last slash, so "a/B.APK" gives "b.apk"; a URL with no
	 * slash gives the whole string, lower-cased.
	 */
	public String geturlfilename(String url) {
		int first = url.lastIndexOf("/") + 1;
		String filename = url.substring(first, url.length()).toLowerCase();
		return filename;
	}
	
	/**
	 * Returns true as soon as any reported network is CONNECTED; returns false when there is no
	 * ConnectivityManager, no network list, or no connected network.
	 */
	public boolean isNetworkAvailable() {
		boolean flag = false;
		ConnectivityManager connect = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo[] info = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						flag = true;
						return flag;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Starts the first launcher activity that the package manager resolves for the package, in a
	 * new task; if none resolves, nothing is started. openApp calls it only after the package was
	 * found.
	 */
	private void startAppByPackageName(String packageName) {
		PackageInfo pi = null;
		try {
			pi = mActivity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
		resolveIntent.addCategory("android.intent.category.LAUNCHER");
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = mActivity.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String packageName1 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			// click新开应用activity
			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);

			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(packageName1,
					className);
			intent2.setComponent(cn);
			mActivity.startActivity(intent2);
		}
	}
	
	/**
	 * True only for the four exact market codes listed; any other value, including "", selects the
	 * non-market branch in openApp.
	 */
	public boolean isMarket(String market) {
		if ("ydmm".equals(market) || "m91".equals(market) || "baidu".equals(market) || "xiaomi".equals(market)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps storage state to 2 for mounted read-write, 1 for read-only and 0 for anything else.
	 */
	public int getExternalStorageState() {
		
		int result = 0;
		String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	result = 2;//可读可写
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        	result = 1;//只读
        } else {
        	result = 0;//不可用
        }
		return result;
	}

}
