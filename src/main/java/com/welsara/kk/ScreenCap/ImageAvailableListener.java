/*
 * Handles each frame the ImageReader signals. While a snapshot is requested, the first three
 * frames are only counted and the next is offered to saveScreenshot. Any frame not taken by it is
 * either recorded or acquired and closed. imageBusy is true for the length of each call. Once no
 * video is written and no snapshot is pending, the projection and reader are shut down.
 */
package com.welsara.kk.ScreenCap;

import android.media.Image;
import android.media.ImageReader;

import com.welsara.kk.AppState;
import com.welsara.kk.RecordState;
import com.welsara.kk.util.AppLogger;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final ScreenCap cap;

    ImageAvailableListener(ScreenCap capture) {
        this.cap = capture;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        AppLogger.info(cap.tag, "in OnImageAvailable");
        cap.imageBusy = true;
        boolean handled = false;
        if (cap.snapshotRequested) {
            if (cap.snapshotCount < 3) {
                cap.snapshotCount++;
            } else {
                // If saving fails the request stays set, so the next frame tries again and this
                // frame falls through to the branch below.
                handled = cap.saveScreenshot(reader);
                if (handled)
                    cap.resetSnapshot();
            }
        }
        if (!handled) {
            if (AppState.writeVideo && !cap.paused) {
                long start = System.currentTimeMillis();
                cap.recordFrame(reader);
                AppLogger.debug(cap.tag, "recordFrame cost=" + (System.currentTimeMillis() - start));
            } else {
                Image image = null;
                try {
                    // Acquiring and closing the newest image discards the frame so the reader's
                    // queue does not fill up; any failure here is ignored.
                    image = reader.acquireLatestImage();
                } catch (Exception e) {
                }
                if (image != null) {
                    image.close();
                }
            }
        }
        if (!AppState.writeVideo && !cap.snapshotRequested) {
            cap.stopProjection();
            // Its image is closed, so the reader and its buffers go too.
            reader.close();
            AppState.recordState = RecordState.STOPPED;
        }

        cap.imageBusy = false;
        AppLogger.info(cap.tag, "out OnImageAvailable");
    }
}
