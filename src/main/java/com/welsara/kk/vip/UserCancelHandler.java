package com.welsara.kk.vip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welsara.kk.AppState;
import com.welsara.kk.R;

import org.json.JSONException;
import org.json.JSONObject;

class UserCancelHandler extends Handler {
    final UserCancelActivity activity;

    UserCancelHandler(UserCancelActivity userCancelActivity) {
        this.activity = userCancelActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        int i = message.what;
        if (i == 107) {
            if (message.arg1 != 0) {
                Context applicationContext = this.activity.getApplicationContext();
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(message.arg1);
                Toast.makeText(applicationContext, sb.toString(), 0).show();
                return;
            }
            Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String string = data.getString("result");
            if (string == null) {
                return;
            }
            try {
                if (new JSONObject(string).getInt("status") == 100) {
                    AppState.isLoggedIn = false;
                    this.activity.setContentView(R.layout.user_cancel_ok);
                    this.activity.findViewById(R.id.imageview_user_cancel_ok_back).setOnClickListener(this.activity.clickListener);
                }
            } catch (JSONException e) {
            }
        }
    }
}
