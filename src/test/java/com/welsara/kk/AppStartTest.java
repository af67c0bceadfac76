/*
 * Robolectric tests of the app's start. Each test builds KKTabActivity from a launcher intent
 * through launch(). The tests check the record tab's views and the second tab, the toast for a
 * refused audio permission, and the settings screen's stored switch and its result.
 */
package com.welsara.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static KKTabActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs the whole start, through resume and visible, so each test can read the
		// started state at once, such as the permission request.
		return Robolectric.buildActivity(KKTabActivity.class, intent).setup().get();
	}

	@Test
	public void launcherShowsRecordAndVideosTabs() {
		KKTabActivity tabs = launch();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		Activity record = tabs.getCurrentActivity();
		assertTrue(record instanceof MainActivity);
		assertNotNull(record.findViewById(R.id.btnRecord));
		assertEquals(tabs.getString(R.string.text_showtime), ((TextView) record.findViewById(R.id.showtime)).getText().toString());
		assertNotNull(record.findViewById(R.id.btnLogin));
		assertNotNull(record.findViewById(R.id.btnSetting));
		// Switching to the second tab must make VideosActivity current, with its gv_imgs grid
		// present.
		tabs.getTabHost().setCurrentTab(1);
		assertTrue(tabs.getCurrentActivity() instanceof VideosActivity);
		assertNotNull(tabs.getCurrentActivity().findViewById(R.id.gv_imgs));
	}

	@Test
	public void refusedAudioPermissionShowsItsToast() {
		KKTabActivity tabs = launch();
		String[] asked = Shadows.shadowOf((Activity) tabs).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
		// Only the first permission, RECORD_AUDIO, is refused here and the second is granted, so
		// the audio toast must be the latest one shown.
		tabs.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertEquals(tabs.getString(R.string.toast_give_audio_record_permission), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsStoreAChangeAndReturnResultOne() {
		KKTabActivity tabs = launch();
		// The settings button starts an activity for a result; the test builds SettingActivity
		// from that same intent.
		tabs.getCurrentActivity().findViewById(R.id.btnSetting).performClick();
		Intent started = Shadows.shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		((Switch) settings.findViewById(R.id.setting_float_mode)).setChecked(true);
		// Checking the switch alone must set both the static flag and the "FloatWindowMode" entry
		// in "Config", before back is tapped.
		assertTrue(AppState.floatWindowMode);
		assertTrue(settings.getSharedPreferences("Config", 0).getBoolean("FloatWindowMode", false));
		settings.findViewById(R.id.setting_back).performClick();
		// Back must set result code 1 and finish the screen.
		assertEquals(1, Shadows.shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}
}
