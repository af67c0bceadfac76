/*
 * Sets up the process-wide services when the application starts: mob SDK with a granted policy,
 * activity lifecycle callbacks, crash reporting and authorized statistics, followed by one startup
 * statistics event.
 */
package com.welsara.kk;

import android.app.Application;

import com.baidu.mobstat.StatService;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

	/**
	 * Static guard, so the startup event is sent at most once per process.
	 */
	private static boolean statReported;
	int activityCount = 0;
	ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleListener(this);

	@Override
	public void onCreate() {
		super.onCreate();
		MobSDK.init(this);
		MobSDK.submitPolicyGrantResult(true, null);

		registerActivityLifecycleCallbacks(lifecycleCallbacks);

		//启动bugly sdk
		CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",false);

		//启动百度sdk
		StatService.setAuthorizedState(this, true);
		StatService.start(this);

		if (!statReported) {
			statReported = true;
			StatService.onEvent(MyApplication.this, "onCreate", "onCreate");
		}
	}
}
