/*
 * Runs a WeChat H5 payment through two HTTP requests and a web dialog. weixinPayHttp builds an
 * order number and two query strings, keeps the referer string in a static field, and sends the
 * first request. The trimmed response is taken as the next URL, which RequestHttpWithReferer
 * fetches with that referer header. The returned HTML is shown in a WebView dialog on the UI
 * thread. When the page navigates to the WeChat pay scheme, the dialog hands the URL to the system
 * and closes. Both HTTP calls run on the thread that called weixinPayHttp.
 */
package com.pelnelio.base.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelnelio.base.AppActivity;
import com.pelnelio.cocos2dx.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeiXinHttpPay
{
	private AppActivity m_AppActivity = null;
	/**
	 * Referer sent with the second request; it is static, so the latest weixinPayHttp call on any
	 * instance decides it.
	 */
	public static String m_StrPayURLRef = "";
	/**
	 * URL returned by the first request and fetched by the second.
	 */
	public static String m_strURL="";
	public WeiXinHttpPay(AppActivity appActivity) 
	{
		m_AppActivity = appActivity;
	}
	
	// 判断 用户是否安装微信客户端
	private boolean isWXAppInstalledAndSupported() {
		PackageManager packageManager = m_AppActivity.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {

			// Each installed package name is printed, and the scan stops at the first
			// case-insensitive match.
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn != null) {
					System.out.println(pn);

					if (pn.equalsIgnoreCase("com.tencent.mm")) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	public void weixinPayHttp(JSONObject  json) 
	{
		String wx_h5_payurl = json.optString("wx_h5_payurl");
		// A missing key yields an empty string, so any value shorter than 10 characters falls back
		// to the default payment URL.
		if (wx_h5_payurl == null || wx_h5_payurl.length() < 10) 
		{
			wx_h5_payurl = "https://pay.example/wh5/pay.php";
		}
		
		String strAttach = json.optString("attach");
		String strBody   = json.optString("body");
		String strPrice  = json.optString("price");
		String strKind_Id = json.optString("KIND_ID");
		String strtradeHead = json.optString("tradeHead");
		String strUserID  = json.optString("userid");
		String strPaytype = json.optString("paytype");
		
		if (strAttach == null || strBody == null || strPrice == null || strKind_Id == null || strtradeHead == null || strUserID == null || strPaytype == null)
		{
        	Toast.makeText(m_AppActivity, "支付参数错误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The order number is tradeHead, an underscore, the time as HHmmss and the absolute value
		// of a random int; for tradeHead T at 14:03:07 with 12345 drawn it is T_14030712345.
		// Math.abs leaves Integer.MIN_VALUE negative, so that one draw adds a minus sign.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
		Date date = new Date();
		String key = sdf.format(date);

		Random r = new Random();
		int rInt = Math.abs(r.nextInt());
		key += rInt;
		String WIDout_trade_no = strtradeHead + "_" + key;
		
		String body = "";
		try 
		{
			// Only body and attach are URL-encoded; the other values go into both query strings as
			// given.
			body =  URLEncoder.encode(strBody,"UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		String attach = "";
        try 
        {
        	attach = URLEncoder.encode(strAttach,"UTF-8");
		} 
        catch (UnsupportedEncodingException e) 
        {
			e.printStackTrace();
		}
        
        // This string is never requested itself; it only becomes the referer header of the second
        // request.
        String strRef = "https://pay.example/wh5/return.php?&gid=" + strKind_Id +
        				"&userid=" + strUserID + 
        				"&WIDout_trade_no=" + WIDout_trade_no + 
        				"&body=" + body + 
        				"&total_fee=" + strPrice + 
        				"&attach=" + attach + 
        				"&paytype=" + strPaytype + 
        				"&bundle=" + m_AppActivity.getPackageName();
        
        m_StrPayURLRef = strRef;
        
        
        String strReqUrl = wx_h5_payurl + "?" +
						   "gid=" + strKind_Id +
						   "&userid=" + strUserID + 
						   "&WIDout_trade_no=" + WIDout_trade_no + 
						   "&body=" + body + 
						   "&total_fee=" + strPrice + 
						   "&attach=" + attach + 
						   "&paytype=" + strPaytype + 
						   "&NeedPost=1"; 
         
		sendHttpRequest(strReqUrl);
	}
	
	private void sendHttpRequest(String url)
	{
	    HttpClient httpCient = new DefaultHttpClient();
        HttpGet httpGet =new HttpGet(url);
        try 
        {
        	HttpResponse httpResponse = httpCient.execute(httpGet);
        	String response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
        	if(response!=null)
        	{
        		System.out.println(response.trim());
         		// The whole trimmed body becomes the next URL to fetch; an exception at either
         		// step is printed and the flow stops.
         		m_strURL = response.trim();
         		RequestHttpWithReferer();
        	}
        } 
        catch (Exception e) 
        {
			e.printStackTrace();
		}

	}
	
	private void RequestHttpWithReferer()
	{
		HttpClient httpCient = new DefaultHttpClient();
        HttpGet httpGet =new HttpGet(m_strURL);
        // This reads the static referer, so it relies on weixinPayHttp having set it earlier in
        // the same flow.
        httpGet.setHeader("referer", m_StrPayURLRef);
        try 
        {
        	HttpResponse httpResponse = httpCient.execute(httpGet);
        	String response = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
        	if(response!=null)
        	{
         		showWebView(response);
        	}
        } 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        
	}
	
	private void showWebView(final String html)
	{
		// Dialog and view work is posted to the UI thread because the HTML arrives on the thread
		// that made the network calls.
		m_AppActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(m_AppActivity);
				LayoutInflater inflater = m_AppActivity.getLayoutInflater();
				
				View layout1=inflater.inflate(R.layout.bl_load_wxh5_page, null);
				
				builder.setView(layout1);
				
				final AlertDialog dlg = builder.create();
				
				Button button = (Button) layout1.findViewById(R.id.button1);
				
				final ProgressBar mProgressBar = (ProgressBar) layout1.findViewById(R.id.progressBar1);
				mProgressBar.requestLayout();

				WebView m_webView = (WebView) layout1.findViewById(R.id.bl_wx_h5_pay);
				
				 button.setOnClickListener(new View.OnClickListener() 
				 {
					@Override
					public void onClick(View arg0) 
					{
						// The button only closes the dialog; no result is sent anywhere.
						dlg.cancel(); 
						
					}
				});
				 
				 
		        dlg.show(); 
				 
				 if(m_webView!=null)
		        {
		        	m_webView.setHorizontalScrollBarEnabled(false);
		        	m_webView.setBackgroundColor(Color.TRANSPARENT);
		        	m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		        	m_webView.getSettings().setAppCacheEnabled(false);
		            m_webView.getSettings().setJavaScriptEnabled(true);
		            // The page is loaded from the fetched HTML string rather than a URL, with
		            // JavaScript on and no cache.
		            m_webView.loadDataWithBaseURL(null, html, "text/html",
		                    "utf-8", null);
		            
		            m_webView.setWebViewClient(new WebViewClient(){
		                @Override
		                public void onPageFinished(WebView view, String url) {
		                    super.onPageFinished(view, url);
		                }
		 
		 
		                @Override
		                public void onPageStarted(WebView view, String url, Bitmap favicon) {
		                    super.onPageStarted(view, url, favicon);
		                }
		                
		                
		                
		                @Override
		                public boolean shouldOverrideUrlLoading(WebView view, String url) 
						{
							boolean isOk = false;
							
		                    // Links with the WeChat pay scheme are opened through an ACTION_VIEW
		                    // intent and the dialog closes; returning true stops the WebView from
		                    // loading that URL itself.
		                    if (url.startsWith("weixin://wap/pay?")) 
		                    {
		                        Intent intent = new Intent();
		                        intent.setAction(Intent.ACTION_VIEW);
		                        intent.setData(Uri.parse(url));
		                        m_AppActivity.startActivity(intent);
		                        
						        dlg.cancel(); 
						        
		                        isOk = true;
		                    } 
		                    else 
		                    {
		                    	// Other URLs use the default handling, which leaves loading to the
		                    	// WebView.
		                    	isOk = super.shouldOverrideUrlLoading(view, url);
		                    }
							
		                    return isOk;
						}
		            });
		            
		        }
				
			}
		});
		 
	}
	
}
