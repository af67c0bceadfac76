/*
 * Carries the pay flow through messages. A PAY_RESULT comes from AlipayTask or from
 * WXPayEntryActivity as 106, and it either starts the pay query or shows a toast. Replies to codes
 * 102, 103 and 108 carry an error code in arg1 and the reply text under the bundle's "result". A
 * 108 reply stores the Alipay configuration and asks PaytypeActivity for an order. A 102 reply
 * launches WeChat pay from the order's fields, and a 103 reply applies the query's outcome.
 */
package com.welsara.kk.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.welsara.kk.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaytypeActivity's handler (also AppState.vipHandler). The VIP state changes only by the pay
 * server's reply to the pay query.
 */
class PayResultHandler extends Handler {
    /** A payment's outcome: arg1 0 paid, -2 cancelled, else failed (WeChat's errCode). */
    static final int PAY_RESULT = 106;
    final PaytypeActivity activity;

    PayResultHandler(PaytypeActivity paytypeActivity) {
        this.activity = paytypeActivity;
    }

    private void toast(String text) {
        Toast.makeText(this.activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == PAY_RESULT) {
            if (message.arg1 == 0) {
                toast("支付完成，正在查询结果");
                // The query's reply comes back to this same handler as 103, handled below.
                PaySigner.sendRequestAsync(this, "uid=" + AppState.userId + "&openid=" + AppState.openId, 103);
            } else {
                toast(message.arg1 == -2 ? "支付已取消" : "支付失败");
            }
            return;
        }
        // Any other code is dropped; for these three, a nonzero arg1 is the request's failure code
        // and is shown in the toast.
        if (what != 102 && what != 103 && what != 108) {
            return;
        }
        if (message.arg1 != 0) {
            toast("网络请求失败:" + message.arg1);
            return;
        }
        Bundle data = message.getData();
        String result = data == null ? null : data.getString("result");
        // A reply with no bundle or no "result" string ends here without a toast.
        if (result == null) {
            return;
        }
        if (what == 108) {
            // The Alipay configuration is kept for later orders.
            AppState.alipayConfig = result;
            PaytypeActivity.requestOrder(this.activity, this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (what == 102) {
                // All seven fields must be present; a missing one throws JSONException and shows
                // 下单失败 instead of opening WeChat.
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.packageValue = json.getString("package");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.sign = json.getString("sign");
                if (!PaytypeActivity.wxApi.sendReq(req)) {
                    toast("微信支付启动失败");
                }
            } else if (json.getInt("status") == 1) {
                // A paid order: the reply holds the user's VIP state as the login reply does.
                VipActivity.handleLoginResult(this, result, this.activity.getApplicationContext(), this.activity.getSharedPreferences("Config", 0));
                toast("支付成功");
            } else {
                toast("未查到支付结果");
            }
        } catch (JSONException e) {
            // The toast names the failed step: the order for 102, the query for 103, which also
            // lands here when its reply has no integer "status".
            toast(what == 102 ? "下单失败" : "支付查询失败");
        }
    }
}
