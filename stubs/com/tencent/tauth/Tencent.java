package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

// Stand-in for the Tencent QQ connect SDK (not served by any registry): QQ sign-in and share through the QQ app (com.tencent.mobileqq), started for result; its reply comes back through c_2.a.
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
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
    public String b() {
        return this.openId;
    }

    /** True while an access token is set and not expired. */
    public boolean c() {
        return this.accessToken != null && System.currentTimeMillis() < this.expiresAt;
    }

    /** Whether the QQ app is installed. */
    public boolean a(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sign-in: asks the QQ app for the scope. */
    public void a(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        startQq(activity, ACTION_LOGIN, params, c_2.REQUEST_LOGIN, listener);
    }

    /** Share: hands the params (req_type, title, imageLocalUrl...) to the QQ app. */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        startQq(activity, ACTION_SHARE, params, c_2.REQUEST_SHARE, listener);
    }

    // Without the QQ app the listener gets an error at once.
    private void startQq(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        if (!a(activity)) {
            listener.onError(new UiError(-1, "未安装QQ", QQ_PACKAGE));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", this.appId);
        activity.startActivityForResult(intent, requestCode);
    }
}
