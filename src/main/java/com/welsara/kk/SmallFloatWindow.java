package com.welsara.kk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The small floating window of the "DurationWindow" setting: it shows the recording time, kept
 * current once a second while recording. Dragged by SmallFloatWindowTouchListener; a tap goes to
 * SmallFloatWindowClickListener. Its position is kept in AppState.smallFloatWindowX and
 * AppState.smallFloatWindowY.
 */
final class SmallFloatWindow {
	static Context context;
	static View floatView;
	static WindowManager.LayoutParams layoutParams;
	static WindowManager windowManager;
	static boolean shown = false;
	static boolean moved = false;
	static float rawX, rawY, downRawX, downRawY, touchOffsetX, touchOffsetY;

	private static final Handler ticker = new Handler(Looper.getMainLooper());
	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (shown) {
				((TextView) floatView.findViewById(R.id.floating_time)).setText(FloatWindow.formatDuration(true));
			}
			if (AppState.isActive()) {
				ticker.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Shows the small window, or updates it when it is shown, and restarts the once-a-second tick.
	 */
	static void refresh(Context contextIn) {
		// The disk check calls this on its timer thread: the window is touched on the main thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ticker.post(() -> refresh(contextIn));
			return;
		}
		context = contextIn.getApplicationContext();
		if (!shown) {
			if (windowManager == null) {
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
			layoutParams = new WindowManager.LayoutParams();
			// The window type by version, as FloatWindow.show picks it.
			layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
					? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
			layoutParams.format = PixelFormat.RGBA_8888;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = AppState.smallFloatWindowX;
			layoutParams.y = AppState.smallFloatWindowY;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			floatView = LayoutInflater.from(context).inflate(R.layout.floating_small, null);
			floatView.setOnTouchListener(new SmallFloatWindowTouchListener());
			floatView.setOnClickListener(new SmallFloatWindowClickListener());
			try {
				windowManager.addView(floatView, layoutParams);
				shown = true;
			} catch (WindowManager.BadTokenException ex) {
				return;
			}
		}
		((TextView) floatView.findViewById(R.id.floating_time)).setText(FloatWindow.formatDuration(true));
		ticker.removeCallbacks(tick);
		ticker.postDelayed(tick, 1000);
	}

	static void hide() {
		ticker.removeCallbacks(tick);
		if (shown) {
			windowManager.removeView(floatView);
			shown = false;
		}
	}

	/**
	 * The big panel has opened: the small window is hidden meanwhile.
	 */
	static void onFloatWindowShown() {
		hide();
	}
}
