/*
 * Registers for accelerometer events and reports shakes to the callback given to start; stop
 * unregisters. A device without an accelerometer never reports.
 */
package com.welsara.kk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer; an acceleration past SHAKE_THRESHOLD (in g, gravity included) counts
 * as a shake and is reported to the callback.
 */
class ShakeDetector implements SensorEventListener {
	static final float SHAKE_THRESHOLD = 2.5f;

	private final SensorManager sensorManager;
	private ShakeCallback callback;

	ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	void start(ShakeCallback callbackIn) {
		callback = callbackIn;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Magnitude over standard gravity, about 1 at rest: readings of (20, 15, 10) m/s² give
		// sqrt(725) ≈ 26.9, about 2.74 g, which passes 2.5.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g > SHAKE_THRESHOLD) {
			// Fires on every event over the threshold, so one shake can call back several times.
			callback.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
