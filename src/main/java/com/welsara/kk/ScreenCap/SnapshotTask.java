/*
 * Takes one still in the background. After a 200 ms pause it waits for capture to reach Started,
 * requests a snapshot and waits for the request to be cleared, then saves pendingBuffer and drops
 * it. Back on the UI thread, a session that writes no video is released and marked STOPPED.
 */
package com.welsara.kk.ScreenCap;

import android.os.AsyncTask;

import com.welsara.kk.AppState;
import com.welsara.kk.RecordState;
import com.welsara.kk.util.AppLogger;

public class SnapshotTask extends AsyncTask<Void, Integer, Void> {
    final ScreenCap cap;

    public SnapshotTask(ScreenCap capture) {
        this.cap = capture;
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
    }

    @Override // android.os.AsyncTask
    protected Void doInBackground(Void... voids) {

        AppLogger.debug(cap.tag, "SnapshotTask doInBackground");

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Both polls check every 20 ms with no time limit, so the task never finishes if capture
        // never starts or the request is never cleared.
        while (CaptureStatus.Status_Started != cap.status) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        cap.requestSnapshot();

        // pendingBuffer is read only after snapshotRequested is cleared.
        while (cap.snapshotRequested) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        cap.saveSnapshot(cap.pendingBuffer);
        // Nulling it makes the capture loop allocate a fresh buffer for the next snapshot.
        cap.pendingBuffer = null;

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        AppLogger.debug(cap.tag, "SnapshotTask onPostExecute");
        if (!AppState.writeVideo) {
            cap.releaseResources();
            AppState.recordState = RecordState.STOPPED;
        }
    }
}
