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

class VipHandler extends Handler {
    final VipActivity activity;

    VipHandler(VipActivity vipActivity) {
        this.activity = vipActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        int i = message.what;
        if (i == 0) {
            if (AppState.isLoggedIn) {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(AppState.userName);
                sb.append(AppState.userId);
                String sb2 = sb.toString();
                this.activity.loginText.setText(sb2);
                this.activity.loginTipText.setText(AppState.userToken);
                return;
            }
            this.activity.loginText.setText(this.activity.getString(R.string.text_click_login));
            this.activity.loginTipText.setText(this.activity.getString(R.string.text_login_tip));
        } else if (i == 100) {
            if (message.arg1 != 0) {
                Context applicationContext = this.activity.getApplicationContext();
                StringBuilder sb3 = new StringBuilder();
                sb3.append("");
                sb3.append(message.arg1);
                Toast.makeText(applicationContext, sb3.toString(), 0).show();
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
            VipActivity.handleLoginResult(this.activity.handler, string, this.activity.getApplicationContext(), this.activity.getSharedPreferences("Config", 0));
        } else if (i == 104 && message.arg1 == 0) {
            Bundle data2 = message.getData();
            if (data2 == null) {
                return;
            }
            String string2 = data2.getString("result");
            if (string2 == null) {
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(string2);
                VipActivity.prices[0] = jSONObject.getInt("month_1");
                VipActivity.prices[1] = jSONObject.getInt("month_3");
                VipActivity.prices[2] = jSONObject.getInt("month_6");
                VipActivity.prices[3] = jSONObject.getInt("month_12");
                int i2 = VipActivity.defaultSelection / 3;
                if (VipActivity.defaultSelection > 6) {
                    i2 = 3;
                }
                AppState.planPrice = VipActivity.prices[i2];
                this.activity.updatePlanSelection(VipActivity.defaultSelection, true);
                VipActivity.versionChecked = true;
            } catch (JSONException unused) {
            }
        }
    }
}
