package com.welsara.kk;

import android.view.MotionEvent;
import android.view.View;

/**
 * The panel fills the screen: a touch on its background, outside the buttons, closes it and
 * brings the small window back when DurationWindow is on.
 */
final class FloatWindowBackgroundTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			FloatWindow.hide();
			if (AppState.showDurationWindow) {
				SmallFloatWindow.refresh(FloatWindow.context);
			}
		}
		return true;
	}
}
