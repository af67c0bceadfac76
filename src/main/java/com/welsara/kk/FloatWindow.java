/*
 * Owns the full-screen control overlay and the recording session it drives, through static state
 * shared with the click listeners and DiskSpaceCheckTask. show inflates one of two layouts, chosen
 * by AppState.recordState, and attaches it through the WindowManager; hide detaches it.
 * toggleRecord moves STOPPED to STARTED by creating and initialising a ScreenCap, saving
 * preferences and starting the disk-space timer; it also moves STARTED to PAUSED and back.
 * stopRecording ends the session and resets this state, while getElapsedMicros and formatDuration
 * turn the capture's time into display text.
 */
package com.welsara.kk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welsara.kk.ScreenCap.ScreenCap;
import com.welsara.kk.util.FileUtils;

import java.util.Locale;
import java.util.Timer;

public class FloatWindow {
    /**
     * True while floatView is attached; show and hide check it so the view is never added or
     * removed twice.
     */
    public static Boolean shown = false;

    private static View floatView;
    private static WindowManager.LayoutParams layoutParams;
    private static WindowManager windowManager;

    /**
     * Application context saved by show, or the caller's context when toggleRecord runs first; the
     * listeners and the disk-space task read it.
     */
    static Context context;

    /**
     * Shared with the listeners and DiskSpaceCheckTask, and set to null when recording stops or
     * when init fails.
     */
    static ScreenCap screenCap = null;

    /**
     * Limits in bytes: 70 * 1024 * 1024 is 73,400,320 and 30 * 1024 * 1024 is 31,457,280.
     * DiskSpaceCheckTask warns below the first and stops recording below the second.
     */
    public static long warnThreshold = 70 * 1024 * 1024;
    static long stopThreshold = 30 * 1024 * 1024;

    /**
     * Runs DiskSpaceCheckTask every 5 seconds during a session; null when no session is running.
     */
    static Timer timer = null;

    /**
     * Once set, DiskSpaceCheckTask sends no further low-space warning.
     */
    static boolean lowSpaceWarned = false;
    /**
     * Time in milliseconds of the last stop click accepted by StopRecordClickListener.
     */
    static long lastClickTime = 0;

    public static void show(Context context) {
        // Set before the shown check, so a repeated call still flags a running task.
        AppState.isRunningTask = true;

        if (AppState.floatWindowMode && AppState.uiHandler != null) {
            AppState.uiHandler.sendEmptyMessage(10);
        }

        // Only one overlay is attached at a time; a second call returns after setting the flag and
        // posting message 10.
        if (shown) {
            return;
        }

        shown = true;

        // The application context is kept because it stays referenced from a static field, beyond
        // the life of any activity.
        FloatWindow.context = context.getApplicationContext();

        if (windowManager == null) {
            windowManager = (WindowManager) FloatWindow.context.getSystemService(Context.WINDOW_SERVICE);
        }

        layoutParams = new WindowManager.LayoutParams();

        // For example, API 24 and 25, as well as versions before KitKat, fall through to
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // The overlay takes no key focus and lets touches outside it pass through; the
        // MATCH_PARENT size then makes it cover the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        if(AppState.recordState == RecordState.STOPPED)
        {
            screenCap = null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // A stopped state shows float_window. Any other state shows float_window2, whose start
        // button shows pause or resume.
        if(AppState.recordState == RecordState.STOPPED) {
            floatView = inflater.inflate(R.layout.float_window, null);
        }
        else {
            floatView = inflater.inflate(R.layout.float_window2, null);

            ImageView start_icon = (ImageView)floatView.findViewById(R.id.imageview_start);
            TextView start_text = (TextView)floatView.findViewById(R.id.textview_start);

            // In SHOTTING neither branch below matches, so the layout keeps its own icon and text.
            int text_resid = R.string.text_pause;

            if(RecordState.STARTED == AppState.recordState)
            {
                start_icon.setImageResource(R.drawable.pause);
                text_resid = R.string.text_pause;
                start_text.setText(text_resid);
            }
            else if(RecordState.PAUSED == AppState.recordState)
            {
                start_icon.setImageResource(R.drawable.resume);
                text_resid = R.string.text_resume;
                start_text.setText(text_resid);
            }
        }

        floatView.setOnTouchListener(new FloatWindowBackgroundTouchListener());
        floatView.findViewById(R.id.imageview_start).setOnClickListener(new StartRecordClickListener());

        // The stop button gets a listener only while a recording exists.
        if(RecordState.STARTED == AppState.recordState || RecordState.PAUSED == AppState.recordState)
            floatView.findViewById(R.id.imageview_stop).setOnClickListener(new StopRecordClickListener());

        floatView.findViewById(R.id.imageview_screenshot).setOnClickListener(new ScreenshotClickListener());
        floatView.findViewById(R.id.imageview_backtokk).setOnClickListener(new BackToKkClickListener());

        try {
            windowManager.addView(floatView, layoutParams);
        } catch (WindowManager.BadTokenException ex) {
            // Not shown (no overlay permission): a later show tries again, and hide removes nothing.
            shown = false;
        }

        // This runs even when addView failed.
        SmallFloatWindow.onFloatWindowShown();
    }

    /**
     * Example: 3,725,000,000 µs is 3725 s, which gives 62 min and 5 s, so 1 hour and 2 shown
     * minutes, or "01:02:05". With omitHours set, a time under an hour such as 125 s gives
     * "02:05".
     */
    public static String formatDuration(boolean omitHours) {
        // Returned unchanged when there is no capture, even when omitHours is set.
        String result = "00:00:00";

        if (FloatWindow.screenCap != null) {
            long elapsedTimeUS = FloatWindow.getElapsedMicros();
            long elapsedTimeS = elapsedTimeUS / 1000000;
            long min = elapsedTimeS / 60;
            long sec = elapsedTimeS % 60;
            long hours = min / 60;
            long iShowMin = min % 60;

            if (hours == 0 && omitHours) {
                String minsec = String.format(Locale.getDefault(), "%02d:%02d" , iShowMin ,sec);
                result = minsec;
            } else {
                String hoursminsec = String.format(Locale.getDefault(), "%02d:%02d:%02d" , hours ,iShowMin ,sec);
                result = hoursminsec;
            }

            // From 300 s on, while the app is active and idleTime differs from frameIndex * 1005 +
            // sessionCount, every call posts message 0 with a delay of 200 ms.
            if(elapsedTimeS >= 300) {
                if(AppState.isActive() && AppState.idleTime != AppState.frameIndex * 1005 + AppState.sessionCount) {
                    if (AppState.uiHandler != null) {
                        AppState.uiHandler.sendEmptyMessageDelayed(0, 200);
                    }
                }
            }
        }

        return result;
    }

    static boolean toggleRecord(Context context) {
        // An existing context is kept; this line only fills it when show has not run.
        if (null == FloatWindow.context) {
            FloatWindow.context = context;
        }

        // Definition 2 is forced whenever idleTime differs from frameIndex * 1005 + sessionCount.
        if (AppState.idleTime != AppState.frameIndex * 1005 + AppState.sessionCount && AppState.videoDefinition != 2)
        {
            AppState.videoDefinition = 2;
        }

        // Runs on every toggle, including pause and resume.
        FileUtils.deleteFiles(AppState.storageDir);

        if(null != AppState.uiHandler) {
            AppState.uiHandler.sendEmptyMessage(6);
        }

        if (AppState.floatWindowMode) {
            hide();
        }

        if (AppState.showDurationWindow) {
            SmallFloatWindow.refresh(FloatWindow.context);
        }

        if (AppState.recordState == RecordState.STOPPED) {
            StatService.onEventStart(FloatWindow.context,"record_duration", "duration");

            boolean snapping = AppState.landscape;
            int orientation = snapping?1:0;

            int destWidth = AppState.videoWidth;
            int destHeight = AppState.videoHeight;
            int rate = 4000;

            // Definition 0 keeps the full size at rate 4000, definition 1 caps the width at 720 at
            // rate 2000, and any other value scales the height to 640 at rate 500. For example,
            // 1080x1920 at definition 1 becomes 720x1280, since 1920 * 720 / 1080 = 1280.
            if(AppState.videoDefinition == 0) {
                rate = 4000;
            } else if(AppState.videoDefinition == 1) {
                rate = 2000;

                if(destWidth > 720) {
                    destHeight = destHeight * 720 / destWidth;
                    destWidth = 720;
                }
            } else {
                destHeight = 640;
                destWidth = destWidth * destHeight / AppState.videoHeight;
                rate = 500;
            }

            // These caps scale from the original AppState size, not from the dest values above.
            // For example, 1440x2560 at definition 0 gives a width of 1440 * 1920 / 2560 = 1080
            // and a height of 1920.
            if (destHeight > 1920) {
                destWidth = AppState.videoWidth * 1920 / AppState.videoHeight;
                destHeight = 1920;
            }

            if (destWidth > 1088) {
                destHeight = AppState.videoHeight * 1088 / AppState.videoWidth;
                destWidth = 1088;
            }

            // round dimensions up to a multiple of 64
            if (destWidth != 720) {
                // A width of exactly 720 is kept. Otherwise 360 becomes (360 + 63) >> 6 << 6 =
                // 384, and 1080 becomes 1088.
                destWidth = (destWidth + 63) >> 6 << 6;
            }

            // Heights such as 640, 1280 and 1920 are already multiples of 64 and stay as they are.
            if (destHeight % 64 != 0) {
                destHeight = (destHeight + 63) >> 6 << 6;
            }

            FloatWindow.screenCap = new ScreenCap(FloatWindow.context, destWidth, destHeight, rate, orientation);

            // A non-zero result from init means failure: the capture is dropped, a toast is shown,
            // and recordState stays STOPPED.
            if (FloatWindow.screenCap.init(true) != 0) {
                FloatWindow.screenCap = null;
                Toast.makeText(FloatWindow.context, FloatWindow.context.getResources().getString(R.string.toast_cannot_capture_screen), Toast.LENGTH_LONG).show();
                return false;
            }

            AppState.recordState = RecordState.STARTED;

            String videoRatio = AppState.videoWidth + "x" + AppState.videoHeight;
            StatService.onEvent(context, "record_hd", String.valueOf(AppState.videoDefinition));
            StatService.onEvent(context, "record_direction", String.valueOf(orientation));
            StatService.onEvent(context, "record_ratio", videoRatio);

            SharedPreferences config = FloatWindow.context.getSharedPreferences("Config", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = config.edit();
            edit.putInt("Definition", AppState.videoDefinition);
            edit.putBoolean("capturing", true);
            // commit writes synchronously, so "capturing" is stored before the method returns.
            edit.commit();

            // Only one timer exists; its first check comes 5 s after start, then one every 5 s.
            if (FloatWindow.timer == null) {
                FloatWindow.timer = new Timer();
                FloatWindow.timer.schedule(new DiskSpaceCheckTask(), 5000, 5000);
            }
        } else if (AppState.recordState == RecordState.STARTED) {
            // Without a capture object, pause and resume only change the state.
            if (FloatWindow.screenCap != null) {
                FloatWindow.screenCap.pause();
            }
            AppState.recordState = RecordState.PAUSED;
        } else if (AppState.recordState == RecordState.PAUSED) {
            if (FloatWindow.screenCap != null) {
                FloatWindow.screenCap.resume();
            }
            AppState.recordState = RecordState.STARTED;
        }

        // Also returns true for SHOTTING, which changes no state here, although the files were
        // deleted and the window was hidden.
        return true;
    }

    /**
     * Needs FloatWindow.context set by show or toggleRecord first.
     */
    static void stopRecording(boolean showFloatWindow) {
        // Releasing the capture here means the next toggleRecord starts from STOPPED with a new
        // ScreenCap.
        if (screenCap != null) {
            screenCap.stop();
            screenCap = null;
        }

        // Set before show below, so the overlay comes back in its stopped layout.
        AppState.recordState = RecordState.STOPPED;

        SharedPreferences config = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean("capturing", false);
        edit.commit();

        if (AppState.uiHandler != null) {
            // Drops any message 6 still queued by toggleRecord, and the timer loop (8).
            AppState.uiHandler.removeMessages(6);
            AppState.uiHandler.removeMessages(8);
        }

        FileUtils.deleteFiles(AppState.storageDir);

        // In float-window mode the overlay is removed and, when asked, shown again in its stopped
        // layout.
        if (AppState.floatWindowMode) {
            hide();
            if(showFloatWindow) {
                show(context);
            }
        }
        // Cancelling the timer stops any further disk-space checks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Pairs with onEventStart for "record_duration" in toggleRecord.
        StatService.onEventEnd(context,"record_duration", "duration");
    }

    /**
     * Returns the capture's recorded time in microseconds, which formatDuration divides by
     * 1,000,000, or 0 when there is no capture.
     */
    public static long getElapsedMicros() {
        if (screenCap != null) {
            return screenCap.getRecordedTime();
        } else {
            return 0;
        }
    }

    /**
     * Removes the view only while it is attached, so repeated calls just clear isRunningTask.
     */
    public static void hide() {
        if (shown && floatView != null) {
            windowManager.removeView(floatView);
            shown = false;
        }

        AppState.isRunningTask = false;
    }
}
