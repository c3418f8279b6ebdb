/* Stand-in for the WiiPay SDK's result callback: code 0 = paid, 1 = cancelled, other = failed. */
package com.wiipay.sdk;

public interface WiiPayListener {
	void onResult(int code, String msg);
}
