/*
 * Handles the stop button: it drops repeated taps, then stops recording, shows the overlay again
 * in its stopped layout, and counts a "record_stop" event.
 */
package com.welsara.kk;

import android.view.View;

import com.baidu.mobstat.StatService;
import com.welsara.kk.util.AppLogger;

final class StopRecordClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

        // ignore repeated clicks within two seconds
        if(System.currentTimeMillis() - FloatWindow.lastClickTime > 2000) {
            // For example, a tap 1,500 ms after the last accepted one returns, while a tap 2,001
            // ms after it goes through and becomes the new reference time.
            FloatWindow.lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }

        AppLogger.info("welsara", "[imageview_stop]");

        FloatWindow.stopRecording(true);
        StatService.onEvent(FloatWindow.context, "record_stop", "floatWindow");
    }
}
