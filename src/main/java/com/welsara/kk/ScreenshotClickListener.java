/*
 * Handles the screenshot button: it hides the overlay, counts and logs the tap, then tells a
 * ScreenCap to start. When stopped, it first creates a capture at the full AppState size, inits it
 * with false and sets the state to SHOTTING. During a recording or a pause it reuses the running
 * capture, and in any other state it does nothing.
 */
package com.welsara.kk;

import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welsara.kk.ScreenCap.ScreenCap;
import com.welsara.kk.util.AppLogger;

final class ScreenshotClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

        FloatWindow.hide();

        StatService.onEvent(FloatWindow.context,"screenshot","count");

        AppLogger.info("welsara", "[imageview_screenshot]");

        // The small window is refreshed when the app is inactive or when the duration window is
        // enabled.
        if(AppState.isActive() == false || AppState.showDurationWindow) {
            SmallFloatWindow.refresh(FloatWindow.context);
        }

        if(RecordState.STOPPED == AppState.recordState) {
            boolean snapping = AppState.landscape;
            // 1 when AppState.landscape is set, else 0.
            int orientation = snapping?1:0;

            FloatWindow.screenCap = new ScreenCap(FloatWindow.context, AppState.videoWidth, AppState.videoHeight, 4000, orientation);

            if (FloatWindow.screenCap.init(false) != 0) {
                FloatWindow.screenCap = null;
                Toast.makeText(FloatWindow.context, FloatWindow.context.getResources().getString(R.string.toast_cannot_capture_screen), Toast.LENGTH_LONG).show();
                return;
            } else {
                AppState.recordState = RecordState.SHOTTING;
            }
        } else if(RecordState.STARTED != AppState.recordState && RecordState.PAUSED != AppState.recordState) {
            return;
        }

        // In STARTED or PAUSED, start is called on the capture of the current recording.
        FloatWindow.screenCap.start();
    }
}
