/*
 * Updates the membership screen from three kinds of message. What 0 refreshes the login labels
 * from AppState; what 100 passes a login reply's result string to VipActivity.handleLoginResult
 * along with the "Config" preferences; what 104 reads the four plan prices from a JSON reply,
 * reselects the current plan and sets versionChecked.
 */
package com.welsara.kk.vip;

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
        int what = message.what;
        if (what == 0) {
            // A logged-in user sees the name followed directly by the id, with the token on the
            // tip line; otherwise the default login prompt strings are restored.
            if (AppState.isLoggedIn) {
                this.activity.loginText.setText(AppState.userName + AppState.userId);
                this.activity.loginTipText.setText(AppState.userToken);
                return;
            }
            this.activity.loginText.setText(this.activity.getString(R.string.text_click_login));
            this.activity.loginTipText.setText(this.activity.getString(R.string.text_login_tip));
        } else if (what == 100) {
            // A nonzero arg1 is shown as a bare number in a toast instead of being parsed.
            if (message.arg1 != 0) {
                Toast.makeText(this.activity.getApplicationContext(), String.valueOf(message.arg1), Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String result = data.getString("result");
            if (result == null) {
                return;
            }
            VipActivity.handleLoginResult(this.activity.handler, result, this.activity.getApplicationContext(), this.activity.getSharedPreferences("Config", 0));
        } else if (what == 104 && message.arg1 == 0) {
            Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String result = data.getString("result");
            if (result == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                VipActivity.prices[0] = json.getInt("month_1");
                VipActivity.prices[1] = json.getInt("month_3");
                VipActivity.prices[2] = json.getInt("month_6");
                VipActivity.prices[3] = json.getInt("month_12");
                // Maps the month count to a prices index: 1/3 is 0, 3/3 is 1, 6/3 is 2, but 12/3
                // is 4, past the end, so any count above 6 is forced to 3.
                int priceIndex = VipActivity.defaultSelection / 3;
                if (VipActivity.defaultSelection > 6) {
                    priceIndex = 3;
                }
                AppState.planPrice = VipActivity.prices[priceIndex];
                this.activity.updatePlanSelection(VipActivity.defaultSelection, true);
                // A missing price key throws JSONException before this, so versionChecked stays
                // false, while prices read before the failing key remain stored.
                VipActivity.versionChecked = true;
            } catch (JSONException e) {
            }
        }
    }
}
