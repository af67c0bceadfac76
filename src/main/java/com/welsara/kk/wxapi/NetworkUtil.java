package com.welsara.kk.wxapi;

import android.os.Handler;

/**
 * Starts a new HttpRequestThread per call and returns at once; the result reaches the given
 * handler later on that handler's thread.
 */
public class NetworkUtil {
    static String TAG = "MicroMsg.NetworkUtil";

    public static void startRequest(Handler handler, String url, int what) {
        new HttpRequestThread(handler, url, what).start();
    }
}
