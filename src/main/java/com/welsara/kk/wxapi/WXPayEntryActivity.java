/*
 * Receives WeChat's callback intents for payments, through onCreate or, when the activity is
 * already running, through onNewIntent. handleIntent dispatches each intent to onReq or onResp,
 * and each of these paths finishes the activity.
 */
package com.welsara.kk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsara.kk.AppState;

/**
 * Started by WeChat with a payment's outcome: its errCode goes to AppState.vipHandler (the pay
 * screen's handler) as message 106.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same APP_ID as the sign-in entry activity.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID);
        // An intent the SDK cannot handle closes the activity at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A pay reply is forwarded only while a pay handler is set; otherwise its outcome is
        // dropped, and other reply types are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && AppState.vipHandler != null) {
            Message message = Message.obtain(AppState.vipHandler, 106);
            // errCode is passed as it is: PayResultHandler reads 0 as paid, -2 as cancelled and
            // any other value as failed.
            message.arg1 = resp.errCode;
            message.sendToTarget();
        }
        finish();
    }
}
