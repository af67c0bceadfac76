package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the QQ SDK's result helper under its shrunk name (Tencent QQ connect, not served by any registry): hands the QQ app's reply, as the activity's onActivityResult gets it, to the listener.
public class c_2 {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    /** Extras of the QQ app's reply: the JSON answer, or an error code with its message and detail. */
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";

    /**
     * A cancelled reply calls onCancel; an error code onError; else the JSON answer onComplete.
     * Returns false for a request that is not the QQ SDK's.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(EXTRA_ERROR_CODE, 0);
        String response = data.getStringExtra(EXTRA_RESPONSE);
        if (errorCode == 0 && response != null) {
            try {
                listener.onComplete(new JSONObject(response));
                return true;
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "QQ返回数据格式错误", response));
                return true;
            }
        }
        listener.onError(new UiError(errorCode, data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        return true;
    }
}
