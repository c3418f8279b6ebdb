/*
 * Starts UnionPay payments and handles their results. uPay stores the verify URL in a static field
 * and launches the payment control with the transaction number. onActivityResult must later be fed
 * the activity result; on success it passes the returned signature to verifySign. verifySign posts
 * the signature to the stored URL and tells native code only when the server answers true. uPay
 * must therefore run before a result arrives, or no verification happens.
 */
package com.pelnelio.base.tools;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

public class UnionPayTools
{
	private Activity m_AppActivity = null;
	private static String m_VerifySignUrl = null;
	public UnionPayTools(Activity appActivity)
	{
		m_AppActivity = appActivity;
	}
	
	public void uPay(JSONObject json)
	{
		if (json == null) 
		{
			Log.e("uPay ", " uPay is null ");
			return;
		}
		
		String tn = json.optString("tn");
		m_VerifySignUrl = json.optString("url");
		
		Log.e("uPay tn ", tn);
		
		// A missing tn key arrives from optString as an empty string and is caught by the length
		// check.
		if (tn == null || tn.length() <= 0) 
		{
			Log.e("uPay ", " tn is null ");
			
        	Toast.makeText(m_AppActivity, "网络超时，请更换其他支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		
        String serverMode = "00"; //"00"为生产模式, "01"为测试环境
        UPPayAssistEx.startPay(m_AppActivity, null, null, tn, serverMode);  
	}
	
	public void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		/*************************************************
		* 处理银联手机支付控件返回的支付结果
		************************************************/
		if (data == null || requestCode != 10) 
		{
			return;
		}
	     
		String msg = "";
		
    	if(data != null)
    	{
	     
		 String payResult = data.getExtras().getString("pay_result");//判断交易状态返回码，参数key为pay_result
		     
		 if(payResult.equalsIgnoreCase("success"))//为success则代表成功，即交易处理成功；其它的为交易失败。
		 {
				if (data.hasExtra( "result_data")) {//判断是否包含键为result_data的参数
					
					String sign = data.getExtras().getString("result_data");//获取键为result_data的参数值
					
					//解析sign，完成验签操作
					Log.d("uPay", "sign:" + sign);

					if (m_VerifySignUrl != null && sign != null) 
					{
						verifySign(sign);
					}
				}
		 }
		 else if(payResult.equalsIgnoreCase("fail"))
		 {
		     
			 msg = "支付失败";
			
        	Toast.makeText(m_AppActivity, msg, Toast.LENGTH_SHORT).show();
			 
		 }
		 else if(payResult.equalsIgnoreCase("cancel"))
		 {
			 msg = "订单取消";
        	Toast.makeText(m_AppActivity, msg, Toast.LENGTH_SHORT).show();
			 
		 }                
   	}
     	                         
	}
	
	 private void verifySign(String sign) 
	 {
		  
			byte[] buf = Util.httpPost(m_VerifySignUrl, sign);
			String res = "";
			
			if ( null != buf ) 
			{
				res = new String(buf);
			}
			else 
			{
				Log.e("uPay", "检验失败");
			}
			
			// Verification passes only when the response body is exactly the text true; a null
			// response leaves res empty and shows the failure tip.
			boolean signOk = res.equals("true");
			
			String tip = "";
			if ( signOk ) 
			{
				tip = "支付成功";
				
				AndroidNDKHelper.SendMessageWithParameters("local_UnionPaySucc", null);
			}
			else
			{
				tip = "订单检验失败,请联系客服";
			}
			
        	Toast.makeText(m_AppActivity, tip, Toast.LENGTH_SHORT).show();
		}
}
