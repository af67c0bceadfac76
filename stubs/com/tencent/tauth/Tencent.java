package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the Tencent QQ connect SDK (not served by any registry): QQ sign-in and share through the QQ app (com.tencent.mobileqq), started for result; its reply comes back through onActivityResultData.
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    /** Extras of the QQ app's reply: the JSON answer, or an error code with its message and detail. */
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";
    final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** expiresIn is in seconds from now; a value that is not a number throws. */
    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** The openid of the signed-in QQ user, null before one is set. */
    public String getOpenId() {
        return this.openId;
    }

    /** True while an access token is set and not expired. */
    public boolean isSessionValid() {
        return this.accessToken != null && System.currentTimeMillis() < this.expiresAt;
    }

    /** Whether the QQ app is installed. */
    public boolean isQQInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sign-in: asks the QQ app for the scope. */
    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        startQq(activity, ACTION_LOGIN, params, REQUEST_LOGIN, listener);
    }

    /** Share: hands the params (req_type, title, imageLocalUrl...) to the QQ app. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startQq(activity, ACTION_SHARE, params, REQUEST_SHARE, listener);
    }

    // Without the QQ app the listener gets an error at once.
    private void startQq(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "未安装QQ", QQ_PACKAGE));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", this.appId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A cancelled reply calls onCancel; an error code onError; else the JSON answer onComplete.
     * Returns false for a request that is not the QQ SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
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
