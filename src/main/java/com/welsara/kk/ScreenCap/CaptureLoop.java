package com.welsara.kk.ScreenCap;

import com.welsara.kk.AppState;
import com.welsara.kk.util.AppLogger;

/**
 * Runs on the capture thread. It retries producer creation, pulls frames while status is Started
 * or Stopping, and finally marks capture Stopped.
 */
class CaptureLoop implements Runnable {
    final ScreenCap cap;

    CaptureLoop(ScreenCap capture) {
        this.cap = capture;
    }

    @Override
    public void run() {
        boolean audioPrepared = false;

        AppLogger.debug(cap.tag, "Thread start");
        if (AppState.writeVideo) {
            cap.initVideoEncoder();
            cap.openMuxer();
            if (AppState.recordAudio && ScreenCap.audioAvailable) {
                audioPrepared = cap.startAudioEncoder();
            }
        }
        // Retries every 50 ms until CreateImageProducer returns 0. There is no retry limit, so the
        // thread only moves on once the producer exists, status is already Started, or a stop has begun.
        do {
            if (CaptureStatus.Status_Started == cap.status || CaptureStatus.Status_Stopping == cap.status)
                break;
            if (0 == cap.CreateImageProducer(cap.captureWidth, cap.captureHeight, cap.colorFormat, cap.orientation)) {
                cap.status = CaptureStatus.Status_Started;
                AppLogger.debug(cap.tag, "CreateImageProducer suc");
            } else {
                AppLogger.debug(cap.tag, "CreateImageProducer failed");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (true);

        // encode
        while (true) {
            // Stopping still drains frames until the video stream has ended (or there is no encoder);
            // any other status ends the encode loop. stop() waits for the Stopped set after it.
            if (CaptureStatus.Status_Started != cap.status
                    && (CaptureStatus.Status_Stopping != cap.status || cap.videoEos || null == cap.videoEncoder))
                break;

            // The audio thread is created at most once, and only if startAudioEncoder succeeded
            // before the loop.
            if (CaptureStatus.Status_Started == cap.status
                    && null == cap.audioThread
                    && AppState.recordAudio
                    && AppState.writeVideo
                    && audioPrepared) {
                cap.audioThread = new AudioEncodeThread(cap);
                cap.audioThread.start();
            }

            int size = cap.getNeedEncodeImage(cap.frameBuffer);
            AppLogger.debug(cap.tag, "getNeedEncodeImage size=" + size + ",rawBuf.length =" + cap.frameBuffer.length);
            if (size > 0) {
                if (cap.snapshotRequested) {
                    // While a snapshot is requested, the first three frames only bump snapshotCount;
                    // the next one is copied into pendingBuffer.
                    if (cap.snapshotCount < 3) {
                        cap.snapshotCount++;
                    } else {
                        if (cap.pendingBuffer == null)
                            cap.pendingBuffer = new byte[cap.frameBuffer.length];
                        System.arraycopy(cap.frameBuffer, 0, cap.pendingBuffer, 0, cap.frameBuffer.length);
                        cap.resetSnapshot();
                    }
                }
                if (AppState.writeVideo && !cap.paused) {
                    cap.feedEncoder(cap.frameBuffer, size);
                }
            } else {
                try {
                    // No frame is ready, so sleep 10 ms instead of spinning.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        cap.status = CaptureStatus.Status_Stopped;
    }
}
