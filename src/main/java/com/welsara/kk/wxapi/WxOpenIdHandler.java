/*
 * Takes a reply tagged what 1, reads the "openid" field from its JSON result string and forwards
 * it as a what 105 message, with the id under "openId", to the handler held in
 * AppState.loginHandler. The activity passed to the constructor is not kept.
 */
package com.welsara.kk.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welsara.kk.AppState;

import org.json.JSONException;
import org.json.JSONObject;

class WxOpenIdHandler extends Handler {

    public WxOpenIdHandler(WXEntryActivity activity) {
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (message.what == 1) {
            Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String result = data.getString("result");
            // TextUtils.isEmpty covers both a missing and an empty result.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                String openId = new JSONObject(result).getString("openid");
                // With no login handler registered the open id is dropped; a missing openid key
                // throws first and is ignored the same way.
                if (AppState.loginHandler == null) {
                    return;
                }
                Message openIdMessage = Message.obtain();
                openIdMessage.what = 105;
                Bundle bundle = new Bundle();
                bundle.putString("openId", openId);
                openIdMessage.setData(bundle);
                AppState.loginHandler.sendMessage(openIdMessage);
            } catch (JSONException e) {
            }
        }
    }
}
