/*
 * Handles the WeChat SDK callback after a login or share request. A successful login passes the
 * returned authorization code to WeiXinLogin, and a successful share notifies native code through
 * AndroidNDKHelper. Most outcomes show a toast, and the activity finishes in every case.
 */
package com.drarenix.dzpk.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.pelnelio.base.tools.wx.WeiXinLogin;
import com.easyndk.classes.AndroidNDKHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onResp(BaseResp resp) {

		// Type 1 is treated as a login response and type 2 as a share response; any other type
		// skips both and only finishes.
		switch (resp.getType()) {
		case 1: // login (SendAuth)
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
                    // The base response is copied through a Bundle into a SendAuth.Resp so its
                    // code field can be read; a null code gets no toast and nothing is forwarded.
                    Bundle bundle=new Bundle(); 
                    resp.toBundle(bundle);
                    SendAuth.Resp sp=new SendAuth.Resp(bundle);
                    String code=sp.code;
                    System.out.println("code:"+code);
                    if(code!=null)
                    {
                    	 Toast.makeText(this, "登录成功,正在请求用户数据", Toast.LENGTH_SHORT).show();
                    	   WeiXinLogin.getInstance().postNotificationToC(code);
                    }
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "微信登录失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "取消登陆", Toast.LENGTH_SHORT).show();
                               
				break;
			default:
				Toast.makeText(this, "微信登录失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning here keeps the login branch from reaching the shared finish() below a
			// second time.
			finish();
			return;
		case 2: // share (SendMessageToWX)
			String result = "";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "分享成功";
				AndroidNDKHelper.SendMessageWithParameters("android_postSnsSuc", null);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "取消分享";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "分享失败";
				break;
			default:
				result = "分享失败";
				break;
			}

			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		}
		finish();
	}

}
