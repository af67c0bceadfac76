/*
 * When the media projection stops, clears AppState.shouldStop and logs the event; it changes no
 * capture status itself.
 */
package com.welsara.kk.ScreenCap;

import android.media.projection.MediaProjection;

import com.welsara.kk.AppState;
import com.welsara.kk.util.AppLogger;

class ProjectionCallback extends MediaProjection.Callback {
    final ScreenCap cap;

    ProjectionCallback(ScreenCap capture) {
        this.cap = capture;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.shouldStop = false;
        AppLogger.debug(cap.tag, "MediaProjection onStop");
    }
}
