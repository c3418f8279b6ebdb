/*
 * A singleton that handles WeChat login and sharing through the WeChat SDK. Each public entry
 * point first stores the activity and JSON it was given. parserAppInfo then copies appid/appSecret
 * from that JSON into static fields, and the shared IWXAPI is created from them. wxLogin sends an
 * auth request with a random state. RequestUserInfo later trades the returned code for an access
 * token and openid, fetches the profile, and posts login parameters to native code on the GL
 * thread. The share methods wrap a webpage, an image or text in a WXMediaMessage and send it with
 * sendReq.
 */
package com.pelnelio.base.tools.wx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnelio.base.AppActivity;
import com.pelnelio.base.tools.DrarenixRes;
import com.pelnelio.base.tools.MD5;
import com.pelnelio.base.tools.Util;
import com.easyndk.classes.AndroidNDKHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录帮助类
 */
public class WeiXinLogin {

	private AppActivity mAppActivity = null; // 当前上下文窗口

	private JSONObject mJsonObject = null; // 传值的json数据

	/**
	 * Login creates a new instance on every call. The other entry points create it only while it
	 * is null and reuse it after that.
	 */
	private IWXAPI mIWXApi = null; // 新的api 调用类

	private static WeiXinLogin mInstance = null; // 实例对象

	private static String mRandStr = null; // 字符串



	/**
	 * Static, so values parsed by one call stay for later calls whose JSON omits them.
	 * RequestUserInfo reads both, so an earlier call must have supplied them.
	 */
	private static String APP_ID = ""; // 微信应用id

	private static String APP_SECRET = ""; // 微信应用密钥


	/**
	 * 获取实例对象
	 */
	public static WeiXinLogin getInstance() {
		if (mInstance == null) {
			mInstance = new WeiXinLogin();
		}
		return mInstance;
	}

	/**
	 * 无参构造器
	 */
	private WeiXinLogin() {

	}

	/**
	 * 微信登录授权接口
	 */
	public void wxLogin(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;
		
		// parserAppInfo validates the app id and also updates APP_ID/APP_SECRET as a side effect.
		// That is why it must run before createWXAPI.
		if (parserAppInfo()) {
			mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
			mIWXApi.registerApp(APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state looks like packageName_currentMillis_randomLong, and the random long may
			// be negative.
			req.state = getRandStr();
			System.out.println(req.state);
			mIWXApi.sendReq(req);
		} else {
			Toast.makeText(mAppActivity, "参数错误", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 分享网页到微信好友
	 */
	public void openWX(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;

		// The API is built only when none exists and the JSON yields an app id. If parsing fails
		// at that point, the method does nothing at all, with no toast.
		if (mIWXApi == null) {
			if (parserAppInfo()) {
				mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
				mIWXApi.registerApp(APP_ID);
			}
		}

		if (mIWXApi != null) {
			String url = json.optString("url");
			String title = json.optString("title");
			String content= json.optString("content");
			// Only url is required. An empty title or content is replaced by a fixed default
			// caption.
			if (url.length() > 0) {
				if (title.length() <= 0) {
					title = "点开长按识别二维码";
				}
				if(content.length() <= 0 ){
					content = "关注注册兜有钱，10万筹码马上到手";
				}
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = content;
				// The cast assumes the dyq_icon resource is a BitmapDrawable. Any other drawable
				// type throws ClassCastException here.
				BitmapDrawable  bmpDraw = (BitmapDrawable)activity.getResources().getDrawable(DrarenixRes.getRes("dyq_icon"));
				Bitmap thumb = bmpDraw.getBitmap();
				msg.setThumbImage(thumb);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
	            req.transaction = String.valueOf(System.currentTimeMillis());
	            req.message = msg;
	            // Scene 0 sends the link to a single chat session.
	            req.scene = 0;
	            mIWXApi.sendReq(req);
			} else {
				Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 打开微信应用
	 * 
	 * @param activity
	 * @param json
	 */
	public void openWXNew(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;

		// Unlike openWX, this method re-runs parserAppInfo even when the API already exists. A new
		// appid in the JSON is therefore registered before openWXApp.
		if (mIWXApi == null) {
			if (parserAppInfo()) {
				mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
				mIWXApi.registerApp(APP_ID);
				mIWXApi.openWXApp();
			}
		}else {
			if (parserAppInfo()) {
				mIWXApi.registerApp(APP_ID);
				mIWXApi.openWXApp();
			}
		}
		
	}
	
	
	/**
	 * 完成截图之后，分享到微信
	 * @param activity
	 * @param json
	 */
	public void screenShotShareWX(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;
		
		String fullpath = json.optString("fullpath"); // 图片全路径
		String type = json.optString("type"); // 分享的类型 类型：收藏，放在微信会话和放在微信朋友圈
		// optString returns "" for a missing key, so an absent type falls back to scene 0.
		if(type == null || type.length() <=0){
			type = "0";
		}
		
		if (mIWXApi == null) {
			if (parserAppInfo()) {
				mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
				mIWXApi.registerApp(APP_ID);
			}
		}else {
			if (parserAppInfo()) {
				mIWXApi.registerApp(APP_ID);
			}
		}
		
		if (mIWXApi != null) {
			// fullpath comes from optString and is never null. An empty or unreadable path makes
			// decodeFile return null, which shows the error toast and returns.
			if(fullpath != null){//图片
				Bitmap bmp = BitmapFactory.decodeFile(fullpath);
				if (bmp == null) {
					Toast.makeText(mAppActivity, "参数错误", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both the thumbnail and the WXImageObject are built from bmp before it is
				// recycled on the next lines.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);  
				WXImageObject imgObj = new WXImageObject(bmp);
				bmp.recycle();
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  //设置图片
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// A type that is not numeric, such as "abc", makes parseInt throw
				// NumberFormatException.
				req.scene = Integer.parseInt(type);
				mIWXApi.sendReq(req);
			}
			
		}
		
		
	}
	

	/**
	 * 可以确定当前传递的是什么数据类修
	 * 
	 * @param type
	 * @return
	 */
	private static String buildTransaction(String type) {
		// For example, "text" at time 1234 gives "text1234", and null gives "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * android分享给微信好友
	 * 
	 */
	public void siFangShareWX(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;
		
		String info = json.optString("text"); // 分享的文字描述
		String shareURL = json.optString("url");
		String shareTitle = json.optString("title");
		
		String type = json.optString("type"); // 分享的类型 类型：收藏，放在微信会话和放在微信朋友圈
		if(type == null || type.length() <=0){
			type = "0";
		}
		
		if (mIWXApi == null) {
			if (parserAppInfo()) {
				mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
				mIWXApi.registerApp(APP_ID);
			}
		}else {
			if (parserAppInfo()) {
				mIWXApi.registerApp(APP_ID);
			}
		}
		
		if (mIWXApi != null) {
			// Only this method and siFangShareWXText check that WeChat is installed before
			// sending.
			if (!mIWXApi.isWXAppInstalled()) {
				Toast.makeText(mAppActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
			} else {
				{	
	                WXWebpageObject webpage = new WXWebpageObject();
	                webpage.webpageUrl = shareURL;
	                WXMediaMessage msg = new WXMediaMessage(webpage);
	                msg.title = shareTitle;
	                msg.description = info;
	                // The thumbnail is the resource that DrarenixRes maps the name "icon" to,
	                // decoded fresh on each share.
	                Bitmap thumb = BitmapFactory.decodeResource(mAppActivity.getResources(), DrarenixRes.getRes("icon"));
	                msg.setThumbImage(thumb);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = Integer.parseInt(type);
					mIWXApi.sendReq(req);
				}
			}
		}

	}
	
	/**
	 * android分享给微信好友 只传递文本消息
	 * 
	 */
	public void siFangShareWXText(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;
		
		String textString = json.optString("text"); // 分享的文字
		String shareTitle = json.optString("title");
		String shareURL = json.optString("tip");
		
		if (mIWXApi == null) {
			if (parserAppInfo()) {
				mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
				mIWXApi.registerApp(APP_ID);
			}
		}else {
			if (parserAppInfo()) {
				mIWXApi.registerApp(APP_ID);
			}
		}
		
		if (mIWXApi != null) {
			if (!mIWXApi.isWXAppInstalled()) {
				Toast.makeText(mAppActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
			} else {
				// 初始化一个WXTextObject对象
				WXTextObject textObj = new WXTextObject();
				// The three strings are joined with no separators, e.g. title "A", text "B" and
				// tip "C" give "ABC". Missing keys add "" rather than "null".
				textObj.text = shareTitle + textString + shareURL;

				// 用WXTextObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = "";

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = 0;
				// 调用api接口发送数据到微信
				mIWXApi.sendReq(req);
			}
		}
	}

	/**
	 * 图片设置方便之后的保存和使用
	 */
	@SuppressLint("NewApi")
	@TargetApi(12)
	private Bitmap getUrlBitmap() {
		Bitmap bitmap = null;
		try {
			URL url = new URL("http://b.hiphotos.baidu.com/image/pic/item/fd039245d688d43f76b17dd4781ed21b0ef43bf8.jpg");

			bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			// An image over 4096000 bytes is downloaded and decoded again with inSampleSize =
			// byteCount / 4096000. For example, 10000000 bytes gives 2, which halves each side. A
			// failed first decode leaves bitmap null, getByteCount then throws, and the catch
			// returns null.
			if (bitmap.getByteCount() > 4096000) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = bitmap.getByteCount() / 4096000;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 将图片上下翻转（degree 参数未使用）
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, float degree) {
		Matrix matrix = new Matrix();
		// Scale (1, -1) mirrors the image top to bottom. createBitmap with filtering returns a new
		// bitmap of the same width and height.
		matrix.postScale(1, -1);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * 微信分享的相关实现
	 */
	public void share(AppActivity activity,JSONObject json) {
		mAppActivity = activity;
		mJsonObject = json;

		if (mIWXApi == null) {
			if (parserAppInfo()) {
				mIWXApi = WXAPIFactory.createWXAPI(mAppActivity, APP_ID, true);
				mIWXApi.registerApp(APP_ID);
				mIWXApi.openWXApp();
			}
		}
	}

	/**
	 * 把登录得到的code发送到c++中
	 */
	public void postNotificationToC(final String code) {
		// The callback builds {"code": code} and sends it as "WXLogin" from the GL thread, since
		// native messages are sent from there.
		mAppActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JSONObject prms = new JSONObject();
				try {
					prms.putOpt("code", code);
					// 发送数据到c++中完成相应的操作
					AndroidNDKHelper.SendMessageWithParameters("WXLogin", prms);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 请求openid
	 */
	public void RequestUserInfo(String code,final Activity activity) {

		// 第一步：请求获取accessToken
		// 第一步：请求票据 /access_token?
		// appid=APPID&secret=SECRECT&code=CODE&grant_type=authorization_code
		// 尝试获取token和openId
		StringBuffer buffer = new StringBuffer();
		buffer.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
		buffer.append("appid=").append(APP_ID);
		buffer.append("&secret=").append(APP_SECRET);
		buffer.append("&code=").append(code);
		buffer.append("&grant_type=").append("authorization_code");
		// httpGet returns the body directly, so this method blocks its calling thread for up to
		// two network round trips. The bytes are decoded with the platform default charset.
		byte[] b = Util.httpGet(buffer.toString());
		String s = new String(b);

		String access_token ="";
		String openid="";
		try {
			JSONObject object = new JSONObject(s);
			access_token = object.optString("access_token");
			openid = object.optString("openid");

		} catch (JSONException e) {
			Toast.makeText(mAppActivity, "微信登录失败,请重试或选择其它登录方式", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}

		// If the response lacks either field, for example an error object, the profile request is
		// skipped and only the failure toast is shown.
		if (access_token.length() > 0&&openid.length() > 0) {
			// 第二步：通过access_token调用微信的接口获取用户信息
			StringBuffer buffer5 = new StringBuffer();
			buffer5.append("https://api.weixin.qq.com/sns/userinfo?");
			buffer5.append("access_token=").append(access_token);
			buffer5.append("&openid=").append(openid);
			byte[] b5 = Util.httpGet(buffer5.toString());
			String s5 = new String(b5);
			System.out.println(s5);
			try {
				JSONObject openidObj = new JSONObject(s5);
				final String nickName = openidObj.optString("nickname");
				final String sex = openidObj.optString("sex");
				final String headUrl = openidObj.optString("headimgurl");
				String unionid = openidObj.optString("unionid");
				
				// The account name is derived from unionid, so login stops here when it is
				// missing.
				if (unionid == null || unionid.length() <= 0) {
					Toast.makeText(mAppActivity, "微信登录失败,请重试或选择其它登录方式", Toast.LENGTH_SHORT).show();
					return;
				}
				
				final JSONObject prms = new JSONObject();
				prms.put("loginType", "wx");
				prms.put("head_url", headUrl); //微信头像
				prms.put("gender", sex); //性别
				prms.put("requestType", "login");
				prms.put("retcode", "0");
				prms.put("nickname", nickName);
				
				//Account需要的特殊处理
				String md5Account = MD5.encode(unionid);
				System.out.println("md5Account = "+md5Account+"   account = "+md5Account.substring(8, 24) );
				// The account is "wx_" plus characters 8 to 15 of MD5.encode(unionid). If the
				// digest were "0123456789abcdef…", the result would be "wx_89abcdef". Changing
				// this slice changes every user's account name.
				prms.put("account", "wx_"+md5Account.substring(8, 16));
				
				System.out.println(prms.toString());

				mAppActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// 发送数据到c++中完成相应的操作
						AndroidNDKHelper.SendMessageWithParameters("SDKBussinessCallback", prms);
					}
				});
				
			} catch (JSONException e) {
				Toast.makeText(mAppActivity, "微信登录失败,请重试或选择其它登录方式", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

			// 在结束请求之后就应该进行关闭当前的页面
			if (activity != null) {
				activity.finish();
			}
		}else {
			Toast.makeText(mAppActivity, "微信登录失败,请重试或选择其它登录方式", Toast.LENGTH_SHORT).show();
		}
	}




	/**
	 * 解析传递的数据本次忽略也可以采用注解的方式进行注入
	 */
	private boolean parserAppInfo() {
		// Returns false when there is no JSON. Otherwise any non-empty appid/appSecret overwrite
		// the statics. Success means an app id is known, so a later call with {} still succeeds
		// after one that carried an appid.
		if (mJsonObject == null) {
			return false;
		}
		String appid = mJsonObject.optString("appid");
		String appSecret = mJsonObject.optString("appSecret");
		if (appid.length() > 0) {
			APP_ID = appid;
		}
		if (appSecret.length() > 0) {
			APP_SECRET = appSecret;
		}
		return APP_ID.length() > 0;
	}

	/**
	 * 生成随机的字符串数据进行保存不建议修改
	 */
	private String getRandStr() {
		// This method also writes the value into the static mRandStr.
		String strClassNameInPackage = mAppActivity.getPackageName();
		StringBuffer buffer = new StringBuffer(strClassNameInPackage);
		buffer.append("_").append(System.currentTimeMillis()).append("_");

		Random rd = new SecureRandom();
		buffer.append(rd.nextLong());
		mRandStr = buffer.toString();
		return mRandStr;
	}

	/**
	 * 判断当前移动设备是否安装了微信
	 *
	 * @return true 表示已经安装微信 false 没有安装微信
	 */
	private boolean isWeixinAvilible() {
		final PackageManager packageManager = mAppActivity.getPackageManager(); // 获取packagemanager
		// The loop compares each installed package name with WeChat's package name. If the list is
		// null, or the name is absent, the result is false.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从给定路径解析得到Bitmap
	 */
	private Bitmap parseShareImage(String imgName) {
		if (TextUtils.isEmpty(imgName)) {
			System.out.println("您传递的分享图片路径为空");
			return null;
		}

		Drawable image = null;

		// 当前版本只有从res目录访问图片资源
		if (imgName.startsWith("res/")) {
			String imgNameWithFormat = getFileName(imgName);
			if (!TextUtils.isEmpty(imgNameWithFormat)) {
				int index = imgNameWithFormat.indexOf(".");
				if (index > 0) {
					String imgNameString = imgNameWithFormat.substring(0, index);
					// The drawable name is the last path segment up to its first dot, so
					// "res/img/share.png" gives "share". getIdentifier returns 0 for an unknown
					// name, and getDrawable(0) then throws Resources.NotFoundException.
					int resID = mAppActivity.getResources().getIdentifier(imgNameString, "drawable", mAppActivity.getPackageName());
					image = mAppActivity.getResources().getDrawable(resID);
				} else {
					System.out.println("### 请检查你传递的图片路径 : " + imgName);
				}
			}
		}

		return drawable2Bitmap(image);
	}

	/**
	 * 此方法为Drawable到Bitmap的转化工具
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable != null) {
			// Drawables that are neither BitmapDrawable nor NinePatchDrawable give null.
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable instanceof NinePatchDrawable) {
				// Opaque nine-patches use RGB_565, and all others use ARGB_8888 so alpha is kept.
				// The drawable is then drawn at its intrinsic size onto the new bitmap.
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				drawable.draw(canvas);
			}
		}

		return bitmap;
	}

	/**
	 * 此方法为解析路径的方法
	 */
	private String getFileName(String fullname) {
		// For example, "assets/a/b.png" gives "b.png". Any other prefix gives "".
		if (fullname.startsWith("assets/") || fullname.startsWith("res/")) {
			String[] arrayStr = fullname.split("/");
			int size = arrayStr.length;
			String imgName = arrayStr[size - 1];
			return imgName;
		}
		return "";
	}

}
