/*
 * Stand-in for the EasyNDK bridge between the Cocos2d-x native game and Java. A message to native
 * is logged under the tag AndroidNDKHelper (that log is the native side's inbox); the native
 * side's call into Java is RecieveCppMessage, which invokes the receiver's method of that name.
 */
package com.easyndk.classes;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class AndroidNDKHelper {
	public static final String TAG = "AndroidNDKHelper";
	private static Object mReceiver = null;

	public static void SetNDKReciever(Object receiver) {
		mReceiver = receiver;
	}

	public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
		Log.i(TAG, methodToCall + " " + paramList);
	}

	public static void SendMessageWithParameters(String methodToCall, JSONObject paramList, Activity activity) {
		SendMessageWithParameters(methodToCall, paramList);
	}

	/** The native game calls the receiver's public method of that name with one JSONObject. */
	public static void RecieveCppMessage(String methodName, JSONObject prms) throws Exception {
		Method method = mReceiver.getClass().getMethod(methodName, JSONObject.class);
		method.invoke(mReceiver, prms);
	}
}
