package com.welsara.kk;

import android.view.View;

import com.welsara.kk.util.AppLogger;

final class FloatWindowClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		AppLogger.debug("SmallFloatWindow", "setOnClickListener bMoved=" + FloatingHelper.moved);
		// A drag also ends in ACTION_UP and performClick, so drags are ignored here.
		if (FloatingHelper.moved) {
			return;
		}
		if (AppState.floatWindowMode) {
			FloatingHelper.hideFloatWindow();
			// In float window mode the small window is swapped for the full one.
			FloatWindow.show2(FloatingHelper.context);
		}else {
			if (AppState.uiHandler != null) {
				AppState.uiHandler.sendEmptyMessage(2);
			}
		}
	}
}
