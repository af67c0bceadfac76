/*
 * Runs on a Timer thread while a recording is active or paused, and watches free space on the
 * chosen storage. When free space falls below FloatWindow.stopThreshold, it stops and clears the
 * capture, marks the state STOPPED, hides the overlay, sends message 5, cancels its own timer and
 * clears the "capturing" preference. When free space is only below warnThreshold, it sends message
 * 4, at most once while FloatWindow.lowSpaceWarned is set.
 */
package com.welsara.kk;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsara.kk.ScreenCap.ScreenCap;
import com.welsara.kk.ScreenCap.Utils;
import com.welsara.kk.util.AppLogger;

import java.util.TimerTask;

final class DiskSpaceCheckTask extends TimerTask {
    @Override
    public void run() {
        // Other states, such as STOPPED or SHOTTING, skip the check.
        if(RecordState.STARTED == AppState.recordState || RecordState.PAUSED == AppState.recordState) {
            // storagePaths is indexed by saveStorage, and the result is in bytes, the same unit as
            // both thresholds.
            long freeSpace = Utils.getAvailableBytes((String)AppState.storagePaths.get(AppState.saveStorage));

            if(freeSpace < FloatWindow.stopThreshold) {
                AppLogger.debug("welsara", "sdcard free space not enough.auto stop screen record");

                // A stop on the UI thread may null the field meanwhile; a second stop does nothing.
                ScreenCap screenCap = FloatWindow.screenCap;
                if (screenCap != null) {
                    screenCap.stop();
                }
                FloatWindow.screenCap = null;
                AppState.recordState = RecordState.STOPPED;

                FloatWindow.hide();

                if(AppState.showDurationWindow) {
                    SmallFloatWindow.refresh(FloatWindow.context);
                }

                if(AppState.uiHandler != null) {
                    AppState.uiHandler.sendEmptyMessage(5);
                }

                // The flag is set on a stop as well, so the warning branch stays quiet for as long
                // as the flag remains set.
                FloatWindow.lowSpaceWarned = true;

                // Cancelling a Timer from inside its own task stops later runs, while this run
                // still finishes.
                if(FloatWindow.timer != null) {
                    FloatWindow.timer.cancel();
                    FloatWindow.timer = null;
                }

                SharedPreferences config = FloatWindow.context.getSharedPreferences("Config", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = config.edit();
                edit.putBoolean("capturing", false);
                edit.commit();
            } else if(freeSpace < FloatWindow.warnThreshold && !FloatWindow.lowSpaceWarned) {
                AppState.uiHandler.sendEmptyMessage(4);
                FloatWindow.lowSpaceWarned = true;
            }
        }
    }
}
