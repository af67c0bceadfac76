package com.welsara.kk;

import android.content.Intent;
import android.view.View;

import com.welsara.kk.vip.VipActivity;

class MainClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainClickListener(final MainActivity activityIn) {
		activity=activityIn;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.tvLogin) 
			id = R.id.btnLogin;	// unified click behavior;

		switch (id) {
			case R.id.btnLogin :
				Intent intent = new Intent(activity.getApplicationContext(), VipActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.btnSetting :
				if (AppState.currentActivity == null)
					return;

				Intent it = new Intent(activity, SettingActivity.class);
				// Started from currentActivity with request code 0, so the result returns there;
				// nothing opens while it is null.
				AppState.currentActivity.startActivityForResult(it, 0);
				break;
			case R.id.btnRecord :
				if(MainActivity.countdown > 0) // cancel a running countdown;
				{
					if(AppState.uiHandler != null) {
						AppState.uiHandler.removeMessages(9);
					}

					// reset the button state;
					activity.recordButton.setImageResource(R.drawable.btn_start);
					activity.recordText.setText(activity.getString(R.string.record_start));
					MainActivity.countdown = 0;
					break;
				}

				// to avoid rapid clicking, we set this;
				long period = System.currentTimeMillis() - MainActivity.lastRecordClickTime;

				// Example: a click 800 ms after the last accepted one is ignored; lastRecordClickTime
				// holds that time.
				if(period <= 1000)
					break;

				MainActivity.lastRecordClickTime = System.currentTimeMillis();
				MainActivity.triggeredByButton = true;

				// With no break here, control falls into default, which only breaks.
				activity.toggleRecord();
			default :
				break;
		}
	}
}
