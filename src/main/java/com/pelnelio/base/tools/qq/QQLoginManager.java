/*
 * Logs in through the Tencent QQ SDK with the app id from the "QQ_APPID" manifest meta-data. A
 * completed login whose response carries an openid is turned into a login payload and sent to
 * native as "SDKBussinessCallback". Errors, cancel and a missing openid only show a toast.
 */
package com.pelnelio.base.tools.qq;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivity;
import com.pelnelio.base.tools.AppTools;
import com.pelnelio.base.tools.MD5;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录: 成功后把用户信息发送到c++中
 */
public class QQLoginManager {

	private static final String FAIL = "QQ登录失败,请重试或选择其它登录方式";

	private AppActivity mActivity = null;

	public QQLoginManager(AppActivity activity) {
		mActivity = activity;
	}

	public void qqLogin() {
		String appId = AppTools.getApplicationMetaData("QQ_APPID", mActivity);
		Tencent tencent = Tencent.createInstance(appId, mActivity);
		tencent.login(mActivity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// A non-JSON response becomes an empty object, which then fails the openid check.
				onLogin(response instanceof JSONObject ? (JSONObject) response : new JSONObject());
			}

			@Override
			public void onError(UiError e) {
				Log.i("QQLoginManager", "onError " + e.errorCode + " " + e.errorMessage);
				toast(FAIL);
			}

			@Override
			public void onCancel() {
				toast("取消登录");
			}
		});
	}

	private void onLogin(JSONObject json) {
		String openid = json.optString("openid");
		if (TextUtils.isEmpty(openid)) {
			toast(FAIL);
			return;
		}
		final JSONObject prms = new JSONObject();
		try {
			prms.put("loginType", "qq");
			// The avatar comes from "figureurl_qq_2"; gender and nickname are copied as strings
			// and are empty if absent.
			prms.put("head_url", json.optString("figureurl_qq_2"));
			prms.put("gender", json.optString("gender"));
			prms.put("requestType", "login");
			prms.put("retcode", "0");
			prms.put("nickname", json.optString("nickname"));
			// The account id is "qq_" plus hex digits 8 to 15 of the openid's MD5, 11 characters
			// in all, so the same openid always maps to the same account.
			prms.put("account", "qq_" + MD5.encode(openid).substring(8, 16));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(prms.toString());
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				AndroidNDKHelper.SendMessageWithParameters("SDKBussinessCallback", prms);
			}
		});
	}

	private void toast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}
}
