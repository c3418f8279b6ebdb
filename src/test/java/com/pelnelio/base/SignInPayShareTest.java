/*
 * Tests the sign-in, payment and share messages, written as single-quoted JSON, which org.json
 * accepts. Replies from the other side are simulated in three ways: WXEntryActivity is built with
 * result extras, activity results are fed in with answer, or the static result fields of PayTask
 * and WiiPay are set directly. tearDown restores those fields to the values that lead to the
 * cancel toast, so every test starts on the cancel path.
 */
package com.pelnelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.drarenix.console.GameConsole;
import com.drarenix.dzpk.wxapi.WXEntryActivity;
import com.pelnelio.cocos2dx.R;
import com.wiipay.sdk.WiiPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInPayShareTest {
	AppActivity mGame;

	@Before
	public void setUp() throws Exception {
		mGame = GameConsole.launch().get();
	}

	@After
	public void tearDown() {
		// These two values must stay the defaults, because alipay and wiiPay expect their first
		// call to end in the cancel toast.
		PayTask.resultStatus = "6001";
		WiiPay.resultCode = 1;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Running WXEntryActivity through setup stands in for the reply. Type 1 is handled as a login
	 * reply and type 2 as a share reply, errCode 0 means success, and code is always "C1".
	 */
	static void weChatAnswers(int type, int errCode) {
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("type", type).putExtra("errCode", errCode).putExtra("code", "C1")).setup();
	}

	/**
	 * All WXAPI log lines are joined into one string, and tests check for the request text in it.
	 */
	static String wxLog() {
		return ShadowLog.getLogsForTag("WXAPI").toString();
	}

	void answer(int requestCode, Intent data) {
		// -1 is Activity.RESULT_OK.
		shadowOf(mGame).callOnActivityResult(requestCode, -1, data);
	}

	@Test
	public void wxLogin() throws Exception {
		GameConsole.install("com.tencent.mm");
		Native.call("wxLogin", "{'appid':'wx1','appSecret':'s'}");
		assertTrue(wxLog().contains("SendAuth scope=snsapi_userinfo"));
		weChatAnswers(1, 0);
		assertEquals("C1", Native.last("WXLogin").getString("code"));
		assertEquals("登录成功,正在请求用户数据", toast());
	}

	@Test
	public void wxShare() throws Exception {
		// The com.tencent.mm package is not installed yet, so sharing shows the install prompt
		// instead.
		Native.call("wxSiFangShareText", "{'appid':'wx1','text':'t'}");
		assertEquals("请先安装微信", toast());
		GameConsole.install("com.tencent.mm");
		Native.call("shareByWX", "{'appid':'wx1','url':'http://a/b','title':'T'}");
		assertTrue(wxLog().contains("title=T description=关注注册兜有钱，10万筹码马上到手 url=http://a/b"));
		weChatAnswers(2, 0);
		assertNotNull(Native.last("android_postSnsSuc"));
	}

	@Test
	public void weixinPay() throws Exception {
		GameConsole.install("com.tencent.mm");
		Native.call("weixinPay", "{'appid':'wx1','partnerid':'p','prepayid':'pp','sign':'S'}");
		assertTrue(wxLog().contains("PayReq appId=wx1 partnerId=p prepayId=pp"));
	}

	@Test
	public void mahuatengBuy() throws Exception {
		LocalServer s = new LocalServer();
		// /pay answers with the URL of /page. The handler must request that URL next, and the HTML
		// it gets back is shown in a dialog's WebView.
		s.answer("/pay", null, s.url("/page").getBytes());
		s.answer("/page", null, "<b>pay</b>".getBytes());
		Native.call("mahuatengBuy", "{'wx_h5_payurl':'" + s.url("/pay") + "','KIND_ID':'9','userid':'u'}");
		s.stop();
		// Index 1 is the request URI: gid comes from KIND_ID and userid from userid. Index 2 below
		// is the referer of the follow-up request.
		assertTrue(s.requests.get(0)[1].startsWith("/pay?gid=9&userid=u&"));
		assertTrue(s.requests.get(1)[2].startsWith("https://pay.example/wh5/return.php?&gid=9&userid=u&"));
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.bl_wx_h5_pay);
		assertEquals("<b>pay</b>", shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void unionPay() throws Exception {
		LocalServer s = new LocalServer();
		s.answer("/v", null, "true".getBytes());
		Native.call("unionPay", "{'tn':'T1','url':'" + s.url("/v") + "'}");
		Intent pay = shadowOf(mGame).getNextStartedActivityForResult().intent;
		// PayActivity is run on the started intent. Feeding its result back under request code 10
		// yields the cancel toast.
		android.app.Activity up = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, pay).setup().get();
		answer(10, shadowOf(up).getResultIntent());
		assertEquals("订单取消", toast());
		answer(10, new Intent().putExtra("pay_result", "success").putExtra("result_data", "s"));
		s.stop();
		// On success, result_data "s" is posted to the url, whose "true" answer leads to
		// local_UnionPaySucc.
		assertEquals("s", s.requests.get(0)[4]);
		assertNotNull(Native.last("local_UnionPaySucc"));
	}

	@Test
	public void alipay() throws Exception {
		Native.call("alixPay", "{'orderInfo':'o'}");
		assertEquals("支付取消", toast());
		PayTask.resultStatus = "9000";
		Native.call("unAlixPay", "{'orderInfo':'o'}");
		assertNotNull(Native.last("local_AliPaySucc"));
		Native.call("AiZhangFuZhiH5", "{'url':'http://a/h5'}");
		assertEquals("http://a/h5", shadowOf(mGame).getNextStartedActivity().getDataString());
		Native.call("isZhiFuBaoEverUsed", "{}");
		// On a fresh install the reply reports used as 0.
		assertEquals(0, Native.last("isZhiFuBaoEverUsedCallback").getInt("used"));
	}

	@Test
	public void wiiPay() throws Exception {
		Native.call("wiiPay", "{}");
		assertEquals("支付取消", toast());
		WiiPay.resultCode = 0;
		Native.call("wiiPay", "{}");
		assertNotNull(Native.last("local_WiiPaySucc"));
	}

	@Test
	public void qqLogin() throws Exception {
		Native.call("qqLogin", "{}");
		answer(11101, new Intent().putExtra("ret", 0).putExtra("openid", "o1").putExtra("nickname", "n"));
		assertEquals("qq", Native.last("SDKBussinessCallback").getString("loginType"));
	}

	@Test
	public void linkmeShare() throws Exception {
		Native.call("linkmeShare", "{'inivteCode':'123','nScentTag':'7'}");
		assertTrue(Native.last("LinkmeToolsshare").getString("url").endsWith("?sceneParam=123&sceneTag=7"));
	}

	@Test
	public void weChatAnswerErrCodes() throws Exception {
		// Each pair is a reply type and an errCode, matched by index to its expected toast. Login
		// errCodes -1 and -4 share one toast, and none of these replies sends WXLogin.
		int[][] answers = { { 1, -2 }, { 1, -4 }, { 1, -1 }, { 2, -2 }, { 2, -4 } };
		String[] toasts = { "取消登陆", "微信登录失败,请重试", "微信登录失败,请重试", "取消分享", "分享失败" };
		for (int i = 0; i < answers.length; i++) {
			weChatAnswers(answers[i][0], answers[i][1]);
			assertEquals(toasts[i], toast());
		}
		assertNull(Native.last("WXLogin"));
	}

	@Test
	public void unionPayVerifyFailAndNoTn() throws Exception {
		LocalServer s = new LocalServer();
		// The verification url answers "false", so a successful payment result still ends in the
		// check-failed toast.
		s.answer("/v", null, "false".getBytes());
		Native.call("unionPay", "{'tn':'T1','url':'" + s.url("/v") + "'}");
		answer(10, new Intent().putExtra("pay_result", "success").putExtra("result_data", "s"));
		s.stop();
		assertEquals("订单检验失败,请联系客服", toast());
		answer(10, new Intent().putExtra("pay_result", "fail"));
		assertEquals("支付失败", toast());
		Native.call("qqLogin", "{}");
		// A QQ reply without ret still sends SDKBussinessCallback.
		answer(11101, new Intent().putExtra("openid", "o1"));
		assertNotNull(Native.last("SDKBussinessCallback"));
		// Without tn, unionPay shows the timeout toast and never reports success.
		Native.call("unionPay", "{'url':'u'}");
		assertEquals("网络超时，请更换其他支付方式", toast());
		assertNull(Native.last("local_UnionPaySucc"));
	}
}
