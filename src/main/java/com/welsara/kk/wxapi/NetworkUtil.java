package com.welsara.kk.wxapi;

import android.os.Handler;

public class NetworkUtil {
    static String TAG = "MicroMsg.NetworkUtil";

    public static void startRequest(Handler handler, String str, int i) {
        new HttpRequestThread(handler, str, i).start();
    }
}
