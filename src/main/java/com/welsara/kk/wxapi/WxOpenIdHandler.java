package com.welsara.kk.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welsara.kk.AppState;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class WxOpenIdHandler extends Handler {

    public WxOpenIdHandler(WXEntryActivity wXEntryActivity) {
        new WeakReference<>(wXEntryActivity);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (message.what == 1) {
            Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String string = data.getString("result");
            if (TextUtils.isEmpty(string)) {
                return;
            }
            try {
                String string2 = new JSONObject(string).getString("openid");
                if (AppState.loginHandler == null) {
                    return;
                }
                Message obtain = Message.obtain();
                obtain.what = 105;
                Bundle bundle = new Bundle();
                bundle.putString("openId", string2);
                obtain.setData(bundle);
                AppState.loginHandler.sendMessage(obtain);
            } catch (JSONException unused) {
            }
        }
    }
}
