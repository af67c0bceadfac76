package com.welsara.kk.vip;

import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * SMS outcomes: a verified code logs in with the phone number as openId; a failure shows a toast.
 * The SDK may call from another thread, so the work runs on the UI thread.
 */
class SmsEventHandler extends EventHandler {
    final LoginActivity activity;

    SmsEventHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void afterEvent(final int event, final int result, final Object data) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        activity.returnResult(activity.phone, "phone");
                    }
                    return;
                }
                String text = event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE ? "验证失败" : "获取验证码失败";
                if (data instanceof Throwable) {
                    text = text + ":" + ((Throwable) data).getMessage();
                }
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
