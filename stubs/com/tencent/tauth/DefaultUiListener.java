package com.tencent.tauth;

import android.util.Log;

// Stand-in for the QQ SDK's listener base (Tencent QQ connect, not served by any registry): subclasses handle the outcome; a warning is only logged.
public abstract class DefaultUiListener implements IUiListener {
    @Override
    public void onWarning(int code) {
        Log.w("Tencent", "QQ warning " + code);
    }
}
