/*
 * Binds each control of the settings screen to a key in the "Config" preferences. Each control
 * starts from the current AppState value, and each change is written with apply() and copied into
 * the matching AppState field at once, so nothing waits for the screen to close. The storage list
 * is built at run time from AppState.storagePaths.
 */
package com.welsara.kk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

/**
 * Settings screen: one control for each "Config" preference that MainActivity reads. A change is
 * stored and set in AppState at once; the header's back control closes the screen with result 1.
 */
public class SettingActivity extends Activity {
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		preferences = getSharedPreferences("Config", 0);

		findViewById(R.id.setting_back).setOnClickListener(v -> {
			setResult(1);
			finish();
		});

		RadioGroup definition = (RadioGroup) findViewById(R.id.setting_definition);
		// The buttons' order is the stored Definition index, so AppState.videoDefinition must be a
		// valid child index; 0 checks the first child.
		definition.check(definition.getChildAt(AppState.videoDefinition).getId());
		definition.setOnCheckedChangeListener((group, checkedId) -> {
			// Stores the checked button's position, not its view id.
			AppState.videoDefinition = group.indexOfChild(group.findViewById(checkedId));
			preferences.edit().putInt("Definition", AppState.videoDefinition).apply();
		});

		bindSwitch(R.id.setting_direction, "Direction", AppState.landscape);
		bindSwitch(R.id.setting_record_audio, "RecordAudio", AppState.recordAudio);
		bindSwitch(R.id.setting_duration_window, "DurationWindow", AppState.showDurationWindow);
		bindSwitch(R.id.setting_float_mode, "FloatWindowMode", AppState.floatWindowMode);
		bindSwitch(R.id.setting_shake, "HomeandVolumeStop", AppState.shakeEnabled);

		// The storage choice shows only when there is more than one storage path.
		RadioGroup storage = (RadioGroup) findViewById(R.id.setting_storage);
		if (AppState.storagePaths != null && AppState.storagePaths.size() > 1) {
			for (int i = 0; i < AppState.storagePaths.size(); i++) {
				RadioButton button = new RadioButton(this);
				// Ids are the path index plus one, so path 0 gets id 1 and the listener below
				// subtracts one to get the index back.
				button.setId(i + 1);
				button.setText((String) AppState.storagePaths.get(i));
				storage.addView(button);
			}
			storage.check(AppState.saveStorage + 1);
			storage.setOnCheckedChangeListener((group, checkedId) -> {
				AppState.saveStorage = checkedId - 1;
				// With a path of /storage/sdcard1 the folder becomes /storage/sdcard1/welsara;
				// mkdirs creates it at once if it is missing.
				AppState.saveDir = AppState.storagePaths.get(AppState.saveStorage) + File.separator + "welsara";
				new File(AppState.saveDir).mkdirs();
				preferences.edit().putInt("SaveStorage", AppState.saveStorage).apply();
			});
		} else {
			findViewById(R.id.setting_storage_row).setVisibility(android.view.View.GONE);
		}
	}

	private void bindSwitch(int id, final String key, boolean value) {
		CompoundButton button = (CompoundButton) findViewById(id);
		button.setChecked(value);
		button.setOnCheckedChangeListener((view, checked) -> {
			preferences.edit().putBoolean(key, checked).apply();
			// Maps the preference key back to its AppState field; any key not listed, here only
			// HomeandVolumeStop, goes to shakeEnabled.
			switch (key) {
				case "Direction": AppState.landscape = checked; break;
				case "RecordAudio": AppState.recordAudio = checked; break;
				case "DurationWindow": AppState.showDurationWindow = checked; break;
				case "FloatWindowMode": AppState.floatWindowMode = checked; break;
				default: AppState.shakeEnabled = checked; break;
			}
		});
	}
}
