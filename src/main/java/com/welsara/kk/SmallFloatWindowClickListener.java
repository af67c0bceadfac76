/*
 * Handles taps on the small floating window. A tap that ended a drag is ignored. In float window
 * mode the small window is swapped for the full one; otherwise message 2 goes to uiHandler.
 */
package com.welsara.kk;

import android.view.View;

import com.welsara.kk.util.AppLogger;

final class SmallFloatWindowClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AppLogger.debug("SmallFloatWindow", "setOnClickListener bMoved=" + SmallFloatWindow.moved);
		if (SmallFloatWindow.moved) {
			return;
		}
		if (AppState.floatWindowMode) {
			SmallFloatWindow.hide();
			FloatWindow.show(SmallFloatWindow.context);
		}else {
			if (AppState.uiHandler != null) {
				AppState.uiHandler.sendEmptyMessage(2);
			}
		}
	}
}
