package com.welsara.kk;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.welsara.kk.util.AppLogger;

/**
 * Drags the floating view by hand and tells drags from taps through SmallFloatWindow.moved, which
 * the click listener reads.
 */
final class SmallFloatWindowTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AppLogger.debug("SmallFloatWindow",
				"setOnTouchListener action=" + event.getAction() + ",x=" + event.getX() +
				",y=" + event.getY());
		AppLogger.debug("SmallFloatWindow",
				"setOnTouchListener action=" + event.getAction() + ",Rawx=" + event.getRawX() + ",Rawy=" + event.getRawY());
		SmallFloatWindow.rawX = event.getRawX();
		// Raw Y is taken less AppState.statusBarHeight, which onCreate sets to the status bar height,
		// so positions are measured from below the bar.
		SmallFloatWindow.rawY = event.getRawY() - AppState.statusBarHeight;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Cleared on each press so a tap after an earlier drag still counts as a click.
				SmallFloatWindow.moved = false;
				SmallFloatWindow.downRawX = SmallFloatWindow.rawX;
				SmallFloatWindow.downRawY = SmallFloatWindow.rawY;
				SmallFloatWindow.touchOffsetX = event.getX();
				SmallFloatWindow.touchOffsetY = event.getY();
				SmallFloatWindow.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case MotionEvent.ACTION_UP:
				v.performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				// Threshold scales with screen width: 1080 px wide gives 2 * 2.7 = 5.4 px.
				if (SmallFloatWindow.shown && AppState.displayMetrics != null) {
					// only moves once the drag exceeds the threshold on either axis
					if (Math.abs(SmallFloatWindow.rawX - SmallFloatWindow.downRawX) > 2.0*(AppState.displayMetrics.widthPixels/400.0) ||
							Math.abs(SmallFloatWindow.rawY - SmallFloatWindow.downRawY) > 2.0*(AppState.displayMetrics.widthPixels/400.0)) {
						SmallFloatWindow.moved = true;
						SmallFloatWindow.layoutParams.x = (int) (SmallFloatWindow.rawX - SmallFloatWindow.touchOffsetX);
						SmallFloatWindow.layoutParams.y = (int) (SmallFloatWindow.rawY - SmallFloatWindow.touchOffsetY);
						AppState.smallFloatWindowX = SmallFloatWindow.layoutParams.x;
						AppState.smallFloatWindowY = SmallFloatWindow.layoutParams.y;
						SmallFloatWindow.windowManager.updateViewLayout(
								SmallFloatWindow.floatView, SmallFloatWindow.layoutParams);
					}
				}
				break;
		}
		// Consumes every event, so the click only fires through performClick on ACTION_UP.
		return true;
	}
}
