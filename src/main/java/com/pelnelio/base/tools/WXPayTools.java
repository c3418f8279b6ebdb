/*
 * Builds a WeChat PayReq from the order fields in a JSON object and hands it to the WeChat app.
 * appid and prepayid are required; the remaining fields are copied as given and are empty when
 * absent. Problems are reported only by toast.
 */
package com.pelnelio.base.tools;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelnelio.base.AppActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付: 用服务器下发的参数调起微信
 */
public class WXPayTools {

	private AppActivity mActivity = null;

	public WXPayTools(AppActivity activity) {
		mActivity = activity;
	}

	public void wxPay(JSONObject json) {
		Log.i("WXPayTools", "wxPay " + json);
		if (json == null || TextUtils.isEmpty(json.optString("appid")) || TextUtils.isEmpty(json.optString("prepayid"))) {
			Toast.makeText(mActivity, "支付参数错误", Toast.LENGTH_SHORT).show();
			return;
		}
		PayReq req = new PayReq();
		req.appId = json.optString("appid");
		req.partnerId = json.optString("partnerid");
		req.prepayId = json.optString("prepayid");
		req.nonceStr = json.optString("noncestr");
		req.timeStamp = json.optString("timestamp");
		req.packageValue = json.optString("package");
		req.sign = json.optString("sign");

		// The API is created and registered with the appid carried by this order, not with one
		// from configuration.
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, req.appId, true);
		api.registerApp(req.appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
		} else if (!api.sendReq(req)) {
			Toast.makeText(mActivity, "微信支付调用失败", Toast.LENGTH_SHORT).show();
		}
	}
}
