/*
 * Login screen with three routes: an SMS verification code, WeChat authorization and QQ login. All
 * its controls share one LoginClickListener. The actions sendVerifyCode, submitVerifyCode,
 * loginWeixin and loginQq each allow at most one call per second, each using its own timestamp.
 * The SMS event handler is registered in onCreate and unregistered in onDestroy. The activity's
 * handler is published as AppState.loginHandler, and QQ results are forwarded to qqListener from
 * onActivityResult. returnResult ends the screen with an openId and a type and clears the shared
 * handler.
 */
package com.welsara.kk.vip;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.welsara.kk.AppState;
import com.welsara.kk.R;
import com.welsara.kk.share.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;

public class LoginActivity extends Activity {
    /**
     * Static, so the API object created on the first WeChat login is reused by later instances of
     * this screen.
     */
    static IWXAPI wxApi;
    String TAG=LoginActivity.class.getName();
    /**
     * Gates WeChat login, QQ login and code submission. Sending a code does not check it.
     */
    boolean privacyAgreed=false;
    /**
     * Last accepted call times in milliseconds for the one-second throttles. They start at 0, so
     * the first tap always passes.
     */
    private long lastSendCodeTime=0;
    private long lastVerifyTime=0;
    long lastWxLoginTime=0;
    long lastQqLoginTime=0;
    ShareManager qqLoginHelper=null;
    /**
     * Holds the number read by the last sendVerifyCode that passed its throttle. submitVerifyCode
     * reuses it only while it has at least 11 characters.
     */
    String phone="";
    /**
     * Assigned in onCreate. sendVerifyCode requests a code only while this countdown reports
     * finished.
     */
    CaptchaCountdown countDown=null;//倒计时
    /**
     * Published as AppState.loginHandler in onCreate. onDestroy compares the shared field with
     * this instance's handler before clearing it.
     */
    private Handler handler=new WeixinLoginHandler(this);
    EventHandler smsEventHandler=new SmsEventHandler(this);
    private View.OnClickListener clickListener=new LoginClickListener(this);

    /**
     * Created lazily by loginQq. Until then, onActivityResult forwards nothing to the QQ SDK.
     */
    DefaultUiListener qqListener=null;


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Resets fontScale to 1 whenever it differs, so the system font-size setting does not
        // resize this screen's text. Example: a user scale of 1.3 is rewritten to 1 before the
        // Resources are returned.
        if (resources!=null&&(resources.getConfiguration().fontScale!=1f)){
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale=1;
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(qqListener!=null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    final void sendVerifyCode(){
        long millisTime=System.currentTimeMillis();
        // A tap 600 ms after the last accepted one returns here. The time is recorded before
        // validation, so even an invalid number restarts the one-second window.
        if(millisTime-lastSendCodeTime<1000) return;
        lastSendCodeTime=millisTime;
        phone=((EditText)this.findViewById(R.id.editText_login_phone)).getText().toString();
        String toastText="";
        // Only emptiness and a minimum of 11 characters are checked, so longer input passes.
        if(phone.isEmpty()){
            toastText="请输入手机号";
        }else if(phone.length()<11){
            toastText="手机号长度错误";
        }else{
            // If the countdown is missing or still running, nothing is sent and no message
            // appears. The return also skips the toast for valid input.
            if(countDown!=null&&countDown.isFinished()){
                SMSSDK.getVerificationCode("86",phone,null,"6977534",null);
            }
            return;
        }
        Toast toast=Toast.makeText(this,toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    //微信登录
    final void loginWeixin(){
        // The privacy check comes before the throttle, so refused taps do not update
        // lastWxLoginTime.
        if(!privacyAgreed){
            Toast.makeText(this, getResources().getString(R.string.toast_privacy_agree), Toast.LENGTH_SHORT).show();
        }else{
            long millisTime=System.currentTimeMillis();
            if(millisTime-lastWxLoginTime>=1000){
                lastWxLoginTime=millisTime;
                if(wxApi==null){
                    wxApi=WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false);
                }
                if(wxApi!=null){
                    AppState.userId=0;//清空上一次登陆用户 ID
                    // registerApp runs on every accepted login, not only when wxApi is first
                    // created. The request asks for the snsapi_userinfo scope and returns without
                    // waiting for a reply.
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req=new SendAuth.Req();
                    req.scope="snsapi_userinfo";
                    req.state="wechat_sdk_appsite";
                    wxApi.sendReq(req);
                }
            }
        }
    }

    //QQ登录
    final void loginQq(){
        if(!privacyAgreed){
            Toast.makeText(this, getResources().getString(R.string.toast_privacy_agree), Toast.LENGTH_SHORT).show();
        }else{
            long millisTime=System.currentTimeMillis();
            if(millisTime-lastQqLoginTime>=1000){
                lastQqLoginTime=millisTime;
                // The listener and helper are created on the first accepted QQ login and reused
                // after that. qqListener must exist before onActivityResult can forward the SDK
                // result.
                if(qqListener==null){
                    qqListener=new QQUiListener(this,this);
                }
                if(qqLoginHelper==null){
                    qqLoginHelper=new ShareManager(this);
                }
                if(qqLoginHelper!=null){
                    AppState.userId=0;//清空上一次登陆用户 ID
                    qqLoginHelper.loginQq(qqListener);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: throttle, empty code, phone, length, then privacy, so only the
     * first problem is shown. AppState.userId is reset only once every check has passed.
     */
    final void submitVerifyCode(){
        long millisTime=System.currentTimeMillis();
        if(millisTime-lastVerifyTime<1000) return;
        lastVerifyTime=millisTime;
        String code=((EditText)this.findViewById(R.id.editText_login_verify)).getText().toString();
        if(code.isEmpty()){
            Toast toast = Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }        if(phone.length()<11) phone=((EditText)this.findViewById(R.id.editText_login_phone)).getText().toString();

        // phone falls back to the text field when no code could be sent from this screen (no
        // complete number kept).
        if(phone.isEmpty()){
            Toast toast = Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if(phone.length()<11){
            Toast toast = Toast.makeText(this, "手机号长度错误", Toast.LENGTH_SHORT);
            toast.show();
            return;

        }
        if(!privacyAgreed){
            Toast.makeText(this, getResources().getString(R.string.toast_privacy_agree),  Toast.LENGTH_SHORT).show();
            return;
        }
        AppState.userId=0;//清空上一次登陆用户 ID
        SMSSDK.submitVerificationCode("86",phone,code);
    }

    /**
     * Returns result code 1 with the extras openId and type. It clears AppState.loginHandler
     * before finishing, so the shared field no longer points at this closing screen's handler.
     */
    final void returnResult(String openId,String type){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("openId",openId);
        returnIntent.putExtra("type",type);
        setResult(1, returnIntent);
        AppState.loginHandler =null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SMSSDK.setAskPermisionOnReadContact(true);
        // Paired with unregisterEventHandler in onDestroy, so the SDK holds this handler only for
        // the lifetime of this screen.
        SMSSDK.registerEventHandler(smsEventHandler);

        // AppState.loginHandler holds this handler until returnResult clears it.
        AppState.loginHandler =handler;
        findViewById(R.id.imageview_login_back).setOnClickListener(clickListener);
        findViewById(R.id.button_login_commit).setOnClickListener(clickListener);
        findViewById(R.id.imageView_login_weixin).setOnClickListener(clickListener);
        findViewById(R.id.imageView_login_qq).setOnClickListener(clickListener);
        findViewById(R.id.imageview_privacy).setOnClickListener(clickListener);
        findViewById(R.id.textview_privacy_tip).setOnClickListener(clickListener);
        findViewById(R.id.textview_agreement).setOnClickListener(clickListener);
        findViewById(R.id.textview_privacy).setOnClickListener(clickListener);

        //验证码按钮倒计时
        Button btnVerify=findViewById(R.id.button_login_verify);
        btnVerify.setOnClickListener(clickListener);
        // This local variable shadows the field until it is stored below. sendVerifyCode reads the
        // field.
        CaptchaCountdown countDown = new CaptchaCountdown(btnVerify, 60000);
        countDown.setColors(R.color.ui_white,R.color.ui_gray);
        this.countDown=countDown;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(smsEventHandler);
        // Left by back as well as by returnResult: AppState no longer holds this activity.
        if (AppState.loginHandler == handler) {
            AppState.loginHandler = null;
        }
    }
}
