/*
 * Handles login-related messages on MainActivity's handler. Message 0 redraws the login button
 * from the login and VIP state and starts the status poll once. Message 1 is that poll: it repeats
 * every statusPollMillis while the user is logged in. Message 100 passes a login reply to
 * VipActivity. Message 101 checks a status reply and, when told to exit, shows a toast and sends
 * message 3, which ends the process.
 */
package com.welsara.kk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welsara.kk.vip.PaySigner;
import com.welsara.kk.vip.VipActivity;

import org.json.JSONException;
import org.json.JSONObject;

class MainHandler extends Handler {
  final MainActivity activity;

  MainHandler(final MainActivity activityIn) {
    activity=activityIn;
  }

  @Override
  public void handleMessage(final Message msg) {
    // While logged in, each poll sends command 101 and reschedules itself after statusPollMillis;
    // on logout the loop stops and statusPolling is cleared so it can start again.
    if (msg.what == 1) {
      if(AppState.isLoggedIn) {
        String cmd="cmd=101&uid=" + AppState.userId + "&openid=" + AppState.openId
          + "&deviceid=" + AppState.deviceId + "&version=" + AppState.appVersion;
        // The code 101 here is the same value the 101 branch below reads for the status reply.
        PaySigner.sendRequestAsync(activity.handler, cmd, 101);
        sendEmptyMessageDelayed(1, activity.statusPollMillis);
      } else {
        removeMessages(1);
        MainActivity.statusPolling = false;
      }
    } else if(msg.what == 3) {
      System.exit(0);
    } else if(msg.what == 0) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.loginButton.getLayoutParams();

      if(AppState.isLoggedIn) {
        if(AppState.vipCode == (AppState.vipSalt * 1509 + AppState.vipOffset)) {
          // Example: at densityDpi 480 the VIP button is 285 px wide, and the free one below is
          // 480 * 92 / 160 = 276 px.
          params.width = AppState.densityDpi * 95 / 160;	// vip width
          activity.loginButton.setImageResource(R.drawable.login_vip);
        } else {
          params.width = AppState.densityDpi * 92 / 160;
          activity.loginButton.setImageResource(R.drawable.login_free);
        }

        String localUID = String.valueOf(AppState.userId);

        // Keeps only the last three digits. For example, user id 123456 gives "456", so the label
        // reads the name followed by "..456".
        if (localUID.length() > 3) {
          localUID = localUID.substring(localUID.length() - 3, localUID.length());
        }

        String userInfo = AppState.userName + ".." + localUID;

        activity.loginButton.setLayoutParams(params);
        activity.loginText.setText(userInfo);

        // start polling the login status once
        if(MainActivity.statusPolling)
          return;
        // The flag is set before the first poll is scheduled, so a second message 0 returns early
        // instead of starting a second loop.
        MainActivity.statusPolling=true;
        sendEmptyMessageDelayed(1, activity.statusPollMillis);
      } else {
        // The logged-out icon is narrower: 480 * 32 / 160 = 96 px at densityDpi 480.
        params.width = AppState.densityDpi * 32 / 160;
        activity.loginButton.setLayoutParams(params);
        activity.loginButton.setImageResource(R.drawable.login);
        activity.loginText.setText("登陆");
        if (!MainActivity.statusPolling)
          return;
        removeMessages(1);
        MainActivity.statusPolling = false;
      }
    } else if(msg.what==100) {	// response of login request
      // Only a reply with arg1 of 0 is processed. Any other value, a missing bundle or a missing
      // result is ignored.
      if (msg.arg1 != 0) 
        return;

      Bundle b=msg.getData();
      if (b==null) return;

      String result = b.getString("result");	// result is String
      if (result==null) return;

      SharedPreferences sp = activity.getSharedPreferences("Config", Context.MODE_PRIVATE);
      VipActivity.handleLoginResult(activity.handler, result, MainActivity.appContext, sp);
    } else if(msg.what==101) {
      if (msg.arg1 != 0)
        return;
      Bundle b = msg.getData();
      if(b==null) return;

      String result = b.getString("result");
      if(result==null) return;
      try {
        JSONObject json = new JSONObject(result);
        int status = json.getInt("status");
        String desc = json.getString("desc");
        // The exit is triggered only when status is 0 and desc is exactly "exit". Any other reply
        // leaves the session running.
        if(status == 0 && desc.equals("exit")) {
          // exit program;
          Toast.makeText(MainActivity.appContext,"您的账号正在其他设备上登陆",Toast.LENGTH_LONG).show();
          // The 4000 ms delay leaves the long toast on screen before message 3 calls System.exit.
          sendEmptyMessageDelayed(3,4000);
        }
      } catch(JSONException e) { }
    }
  }
}
