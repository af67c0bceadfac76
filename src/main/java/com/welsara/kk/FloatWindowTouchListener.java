package com.welsara.kk;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.welsara.kk.util.AppLogger;

/**
 * Drags the floating view by hand and tells drags from taps through FloatingHelper.moved, which
 * the click listener reads.
 */
final class FloatWindowTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AppLogger.debug("SmallFloatWindow",
				"setOnTouchListener action=" + event.getAction() + ",x=" + event.getX() +
				",y=" + event.getY());
		AppLogger.debug("SmallFloatWindow",
				"setOnTouchListener action=" + event.getAction() + ",Rawx=" + event.getRawX() + ",Rawy=" + event.getRawY());
		FloatingHelper.rawX = event.getRawX();
		// Raw Y is taken less AppState.statusBarHeight, which onCreate sets to the status bar height,
		// so positions are measured from below the bar.
		FloatingHelper.rawY = event.getRawY() - AppState.statusBarHeight;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Cleared on each press so a tap after an earlier drag still counts as a click.
				FloatingHelper.moved = false;
				FloatingHelper.downRawX = FloatingHelper.rawX;
				FloatingHelper.downRawY = FloatingHelper.rawY;
				FloatingHelper.touchOffsetX = event.getX();
				FloatingHelper.touchOffsetY = event.getY();
				FloatingHelper.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case MotionEvent.ACTION_UP:
				v.performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				// Threshold scales with screen width: 1080 px wide gives 2 * 2.7 = 5.4 px.
				if (FloatingHelper.shown && AppState.displayMetrics != null) {
					// only moves once the drag exceeds the threshold on either axis
					if (Math.abs(FloatingHelper.rawX - FloatingHelper.downRawX) > 2.0*(AppState.displayMetrics.widthPixels/400.0) ||
							Math.abs(FloatingHelper.rawY - FloatingHelper.downRawY) > 2.0*(AppState.displayMetrics.widthPixels/400.0)) {
						FloatingHelper.moved = true;
						FloatingHelper.layoutParams.x = (int) (FloatingHelper.rawX - FloatingHelper.touchOffsetX);
						FloatingHelper.layoutParams.y = (int) (FloatingHelper.rawY - FloatingHelper.touchOffsetY);
						AppState.smallFloatWindowX = FloatingHelper.layoutParams.x;
						AppState.smallFloatWindowY = FloatingHelper.layoutParams.y;
						FloatingHelper.windowManager.updateViewLayout(
								FloatingHelper.floatView, FloatingHelper.layoutParams);
					}
				}
				break;
		}
		// Consumes every event, so the click only fires through performClick on ACTION_UP.
		return true;
	}
}
