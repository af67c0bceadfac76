package com.welsara.kk.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * AppState.loginHandler while LoginActivity is open: message 105 from WxOpenIdHandler carries the
 * WeChat openId and ends the login.
 */
class WeixinLoginHandler extends Handler {
    final LoginActivity activity;

    WeixinLoginHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 105) {
            return;
        }
        Bundle data = message.getData();
        String openId = data == null ? null : data.getString("openId");
        if (!TextUtils.isEmpty(openId)) {
            this.activity.returnResult(openId, "wx");
        }
    }
}
