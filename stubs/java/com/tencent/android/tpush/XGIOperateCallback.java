/* Stand-in for XGPush's XGIOperateCallback: the answer to registerPush. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
