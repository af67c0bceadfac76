/*
 * Receives the cancellation reply, tagged 107, on the activity's handler. A nonzero arg1 is shown
 * as a toast; otherwise the JSON in the "result" extra is read, and a status of 100 marks the user
 * logged out and swaps in the success layout.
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

class UserCancelHandler extends Handler {
    final UserCancelActivity activity;

    UserCancelHandler(UserCancelActivity userCancelActivity) {
        this.activity = userCancelActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (message.what == 107) {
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
            try {
                // Any other status, or a result that is not JSON with an int status, leaves the
                // screen unchanged with no message.
                if (new JSONObject(result).getInt("status") == 100) {
                    AppState.isLoggedIn = false;
                    this.activity.setContentView(R.layout.user_cancel_ok);
                    // setContentView replaced the whole view tree, so the new layout's back icon
                    // needs the listener attached again; UserCancelClickListener finishes the
                    // activity for it.
                    this.activity.findViewById(R.id.imageview_user_cancel_ok_back).setOnClickListener(this.activity.clickListener);
                }
            } catch (JSONException e) {
            }
        }
    }
}
