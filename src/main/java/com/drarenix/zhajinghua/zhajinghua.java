/*
 * Launch activity that runs the inherited AppActivity startup first and then initializes Bugly
 * crash reporting against the application context.
 */
package com.drarenix.zhajinghua;

import android.os.Bundle;

import com.pelnelio.base.AppActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class zhajinghua extends AppActivity {
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
	// bugly 注册
	CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }  
  
  
}
