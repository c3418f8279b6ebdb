/* Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI logs each request and answers whether WeChat
 * (com.tencent.mm) is installed; WeChat's answer comes later through WXEntryActivity. No payment completes. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * The IWXAPI given here contacts WeChat for nothing: registerApp always returns true, and sendReq
 * and openWXApp only log and return whether the com.tencent.mm package is installed.
 */
public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean check) {
		Log.i(TAG, "createWXAPI appId=" + appId);
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean openWXApp() {
				Log.i(TAG, "openWXApp");
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			public boolean sendReq(BaseReq req) {
				Log.i(TAG, "sendReq " + describe(req) + " transaction=" + req.transaction);
				return isWXAppInstalled();
			}
		};
	}

	private static String describe(BaseReq req) {
		if (req instanceof SendAuth.Req) {
			SendAuth.Req r = (SendAuth.Req) req;
			return "SendAuth scope=" + r.scope + " state=" + r.state;
		}
		if (req instanceof PayReq) {
			PayReq p = (PayReq) req;
			return "PayReq appId=" + p.appId + " partnerId=" + p.partnerId + " prepayId=" + p.prepayId + " nonceStr=" + p.nonceStr
					+ " timeStamp=" + p.timeStamp + " package=" + p.packageValue + " sign=" + p.sign;
		}
		SendMessageToWX.Req r = (SendMessageToWX.Req) req;
		WXMediaMessage m = r.message;
		Object o = m.mediaObject;
		return "SendMessageToWX scene=" + r.scene + " title=" + m.title + " description=" + m.description
				+ (o instanceof WXWebpageObject ? " url=" + ((WXWebpageObject) o).webpageUrl : "")
				+ (o instanceof WXTextObject ? " text=" + ((WXTextObject) o).text : "")
				+ (o instanceof WXImageObject ? " image bytes=" + ((WXImageObject) o).imageData.length : "");
	}
}
