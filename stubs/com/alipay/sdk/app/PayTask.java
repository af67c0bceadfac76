package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the Alipay payment SDK (not served by any registry): a billing stand-in that takes the order string and answers unpaid (resultStatus 6001, the user left the payment; 4000 for an empty order).
public class PayTask {
    /** The real SDK shows its pages over activity; this stand-in shows none. */
    public PayTask(Activity activity) {
        Log.i("PayTask", "pay from " + activity.getClass().getSimpleName());
    }

    /** Never pays: the result holds resultStatus, memo and an empty result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "order: " + orderInfo);
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("memo", empty ? "订单信息错误" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
