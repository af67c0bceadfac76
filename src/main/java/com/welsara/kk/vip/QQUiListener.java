/*
 * Passes the openid of a completed QQ sign-in to LoginActivity.returnResult as a "qq" login; its
 * toasts use the context given at construction.
 */
package com.welsara.kk.vip;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in outcome: the reply's openid ends the login; cancel or error shows a toast.
 */
class QQUiListener extends DefaultUiListener {
    final LoginActivity activity;
    final Context context;

    QQUiListener(LoginActivity loginActivity, Context context) {
        this.activity = loginActivity;
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        try {
            // The response is cast to JSONObject; a reply without an "openid" string throws
            // JSONException and shows the toast instead of logging in.
            this.activity.returnResult(((JSONObject) response).getString("openid"), "qq");
        } catch (JSONException e) {
            Toast.makeText(this.context, "QQ登录失败:无openid", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(UiError uiError) {
        // The SDK's error message is appended so the toast shows the reason.
        Toast.makeText(this.context, "QQ登录失败:" + uiError.errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.context, "QQ登录已取消", Toast.LENGTH_SHORT).show();
    }
}
