/*
 * Counts activities on the application: each start adds one to MyApplication.activityCount and
 * each stop takes one away, so the field holds the number of activities started and not yet
 * stopped. The other lifecycle callbacks do nothing.
 */
package com.welsara.kk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps MyApplication.activityCount, the number of started activities.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	final MyApplication application;

	ActivityLifecycleListener(MyApplication applicationIn) {
		application = applicationIn;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		application.activityCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// A start followed by its stop leaves the count where it was.
		application.activityCount--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
