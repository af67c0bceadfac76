/*
 * Receives the result of a media scan and only logs the scanned path and the content uri, which
 * Android passes as null when the scan failed.
 */
package com.welsara.kk.ScreenCap;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.welsara.kk.util.AppLogger;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final ScreenCap cap;

    MediaScanListener(ScreenCap capture) {
        this.cap = capture;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppLogger.info(cap.tag, "Scanned " + path + ":");
        AppLogger.info(cap.tag, "-> uri=" + uri);
    }
}
