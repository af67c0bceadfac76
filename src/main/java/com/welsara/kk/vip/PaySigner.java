package com.welsara.kk.vip;

import android.os.Handler;

/**
 * Sends the pay server's requests. The reply reaches the handler under the request's code.
 */
public class PaySigner {
    public static final String TAG = "PaySigner";

    /** Runs the request on a new thread, off the UI thread. */
    public static void sendRequestAsync(Handler handler, String params, int what) {
        new Thread(new HttpRequestTask(params, what, handler)).start();
    }

    /** The params are already "key=value" pairs joined by '&', the form body the server reads. */
    static String buildPayload(String params) {
        return params == null ? "" : params;
    }
}
