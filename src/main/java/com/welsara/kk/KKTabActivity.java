/*
 * Builds the launcher's two tabs, each an embedded activity started from an Intent, and recolours
 * the tab indicators so the current one stands out. Tab changes go to TabChangeListener, which
 * gets the same PermissionListener that onRequestPermissionsResult feeds with the runtime
 * permission answers. Activity results go to the current tab's activity when it implements
 * ActivityResultListener.
 */
package com.welsara.kk;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;
import io.reactivex.Observable;

/**
 * Launcher: hosts the record tab (MainActivity) and the files tab (VideosActivity), asks for the
 * audio and storage permissions, and hands activity results to the current tab.
 */
public class KKTabActivity extends TabActivity {
	TabHost tabHost;
	PermissionListener permissionListener = new PermissionListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again in onResume, so AppState.currentActivity points back at this screen after
		// returning from another one.
		AppState.currentActivity = this;
		setContentView(R.layout.activity_tab);
		tabHost = getTabHost();
		addTab("record", R.string.tab_record, MainActivity.class);
		addTab("videos", R.string.tab_videos, VideosActivity.class);
		tabHost.setOnTabChangedListener(new TabChangeListener(this, permissionListener));
		// Colours the indicators for the tab shown at start.
		updateTabs(tabHost);
		// Runtime permissions exist from Android 6.0 (API 23); on older versions they are granted
		// at install, so no request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

	private void addTab(String tag, int titleId, Class<?> activityClass) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		((TextView) indicator.findViewById(R.id.tab_title)).setText(titleId);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new Intent(this, activityClass)));
	}

	/**
	 * The current tab's title is white on the accent colour, the others grey on white.
	 */
	void updateTabs(TabHost host) {
		for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
			View indicator = host.getTabWidget().getChildAt(i);
			boolean current = i == host.getCurrentTab();
			indicator.setBackgroundColor(current ? ContextCompat.getColor(this, R.color.tab_current) : Color.WHITE);
			((TextView) indicator.findViewById(R.id.tab_title))
					.setTextColor(current ? Color.WHITE : Color.GRAY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentActivity = this;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Pairs each permission with its grant result by index, so both arrays must be the same
		// length; audio granted and storage denied gives [granted, denied].
		Permission[] answers = new Permission[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			answers[i] = new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
		}
		// Emits each answer in order to the listener on this thread.
		Observable.fromArray(answers).subscribe(permissionListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getCurrentActivity is the embedded activity of the selected tab; results for activities
		// started from inside a tab arrive here at the TabActivity, so they are handed down.
		if (getCurrentActivity() instanceof ActivityResultListener) {
			((ActivityResultListener) getCurrentActivity()).handleActivityResult(requestCode, resultCode, data);
		}
	}
}
