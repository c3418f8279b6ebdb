/* Stand-in for the WeChat SDK's BaseResp: WeChat's answer (1 = SendAuth, 2 = SendMessageToWX). */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("errCode", errCode);
		bundle.putInt("type", getType());
	}
}
