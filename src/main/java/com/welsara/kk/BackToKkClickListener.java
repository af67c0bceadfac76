/*
 * Handles a tap on the overlay's back button: it closes the float window, counts a "back_to_kk"
 * event, logs the tap, and then posts message 2 to AppState.uiHandler.
 */
package com.welsara.kk;

import android.os.Handler;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.welsara.kk.util.AppLogger;

final class BackToKkClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        FloatWindow.hide();
        StatService.onEvent(FloatWindow.context,"back_to_kk","count");
        AppLogger.info("welsara", "[imageview_backtokk]");

        Handler handler = AppState.uiHandler;

        // When no handler is set, the tap only closes the window and records the event.
        if(handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
}
