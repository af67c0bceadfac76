package com.tencent.tauth;

import android.util.Log;

// Stand-in for the QQ SDK's listener base under its shrunk name (Tencent QQ connect, not served by any registry): subclasses handle the outcome; a warning is only logged.
public abstract class b_2 implements IUiListener {
    @Override
    public void onWarning(int code) {
        Log.w("Tencent", "QQ warning " + code);
    }
}
