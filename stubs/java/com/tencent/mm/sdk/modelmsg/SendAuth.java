/* Stand-in for the WeChat SDK's SendAuth: the sign-in request and WeChat's answer (type 1). */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Holds a WeChat sign-in request and its answer; Resp reads and writes a Bundle under the plain
 * keys errCode, type, code and state.
 */
public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			errCode = bundle.getInt("errCode");
			code = bundle.getString("code");
			state = bundle.getString("state");
		}

		public int getType() {
			return 1;
		}

		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("code", code);
			bundle.putString("state", state);
		}
	}
}
