package com.welsara.kk;

/**
 * Told by ShakeDetector when the device is shaken.
 */
interface ShakeCallback {
	void onShake();
}
