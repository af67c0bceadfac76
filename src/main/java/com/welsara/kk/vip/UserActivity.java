/*
 * Account screen showing the user id, token and login type from AppState. Its back, cancel and
 * logout controls share one UserClickListener. On every resume it checks AppState.isLoggedIn, and
 * if that is false it resets the login state and closes.
 */
package com.welsara.kk.vip;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsara.kk.AppState;
import com.welsara.kk.R;

public class UserActivity extends Activity {
    private View.OnClickListener clickListener = new UserClickListener(this);

    /**
     * Resets the in-memory login fields, then writes userId 0 and the emptied openId to the Config
     * preferences. It uses commit, which writes synchronously, so the saved values match the reset
     * state when this returns.
     */
    final void clearLogin(){
        AppState.isLoggedIn=false;
        AppState.vipCode=1;
        AppState.idleTime=2;
        AppState.userId=0;
        AppState.openId="";
        //保存登录信息
        SharedPreferences settings = getSharedPreferences("Config", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("userId",AppState.userId);
        editor.putString("openId",AppState.openId);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        String[] userNames=new String[]{"手机号","微信","QQ"};
        int nameIdx=0;
        // Maps userName to a label index: "wx" gives 1, "qq" gives 2, and anything else gives 0,
        // the phone label.
        if(AppState.userName.equals("wx")) nameIdx=1;
        else if(AppState.userName.equals("qq")) nameIdx=2;
        String userId=String.valueOf(AppState.userId);
        ((TextView)findViewById(R.id.textview_user_id)).setText(userId);
        ((TextView)findViewById(R.id.textview_user_vip)).setText(AppState.userToken);
        ((TextView)findViewById(R.id.textview_user_type)).setText(userNames[nameIdx]);

        findViewById(R.id.imageview_user_back).setOnClickListener(clickListener);
        findViewById(R.id.layout_user_cancel).setOnClickListener(clickListener);
        findViewById(R.id.textview_user_logout).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, not only the first, so a login cleared while this screen was
        // in the background closes it when it returns.
        if(!AppState.isLoggedIn) {
            clearLogin();
            finish();
        }
    }
}
