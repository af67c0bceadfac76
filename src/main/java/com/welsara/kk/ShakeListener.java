package com.welsara.kk;

import com.welsara.kk.util.AppLogger;

/**
 * A shake toggles recording, but only when shakeEnabled is set.
 */
class ShakeListener implements ShakeCallback{
	final MainActivity activity;

	ShakeListener(final MainActivity activityIn) {
		activity=activityIn;
	}

	@Override
	public void onShake() {
		AppLogger.debug("welsara", "Shaking");

		if(AppState.shakeEnabled == false)
			return;

		// Example: a shake 2500 ms after the last accepted one is ignored; only accepted shakes
		// reset lastShakeTime.
		long period = System.currentTimeMillis() - MainActivity.lastShakeTime;

		// ignore shakes within 3 seconds of the last one
		if(period > 3000) {
			MainActivity.lastShakeTime = System.currentTimeMillis();
			MainActivity.triggeredByButton = false; // triggered by shaking, not by the record button

			// The toggle is posted to the UI thread.
			activity.runOnUiThread(() -> activity.toggleRecord());
		}
	}
}
