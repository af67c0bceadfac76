/*
 * Handles the start/pause button: it hides the overlay and, if a handler is set, posts message 11
 * to AppState.uiHandler after 500 ms.
 */
package com.welsara.kk;

import android.os.Handler;
import android.view.View;

import com.welsara.kk.util.AppLogger;

final class StartRecordClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        AppLogger.info("welsara", "[imageview_start]");
        FloatWindow.hide();
        Handler handler = AppState.uiHandler;

        if(handler != null) {
            handler.sendEmptyMessageDelayed(11, 500);
        }
    }
}
