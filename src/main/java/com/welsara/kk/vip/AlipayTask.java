package com.welsara.kk.vip;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.welsara.kk.AppState;

import java.util.Map;

/**
 * Pays through Alipay with the order made from the server's configuration (AppState.alipayConfig),
 * the price and the user. The outcome goes to the handler as PayResultHandler.PAY_RESULT.
 */
final class AlipayTask implements Runnable {
    final Activity activity;
    final Handler handler;

    AlipayTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        String order = AppState.alipayConfig + "&total_amount=" + AppState.planPrice + "&uid=" + AppState.userId;
        Map<String, String> result = new PayTask(this.activity).payV2(order, true);
        String status = result.get("resultStatus");
        // 9000 is paid and 6001 cancelled by the user; the codes of a WeChat pay reply are used.
        Message message = Message.obtain();
        message.what = PayResultHandler.PAY_RESULT;
        message.arg1 = "9000".equals(status) ? 0 : "6001".equals(status) ? -2 : -1;
        message.obj = result.get("memo");
        this.handler.sendMessage(message);
    }
}
