/*
 * Runs a message loop on its own thread and publishes its Looper in cap.looper. That field stays
 * unset until run reaches Looper.myLooper, and loop() blocks until the looper quits.
 */
package com.welsara.kk.ScreenCap;

import android.os.Looper;

import com.welsara.kk.util.AppLogger;

class LooperThread extends Thread {
    final ScreenCap cap;

    LooperThread(ScreenCap capture) {
        this.cap = capture;
    }

    @Override
    public void run() {
        AppLogger.debug(cap.tag, "init21() Looper.prepare()");
        Looper.prepare();
        cap.looper = Looper.myLooper();
        AppLogger.debug(cap.tag, "init21() Looper.myLooper()" + cap.looper);
        Looper.loop();
        AppLogger.debug(cap.tag, "init21() Looper.loop()");
    }
}
