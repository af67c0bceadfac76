/*
 * Screen for choosing and paying for a VIP plan. It shows four plan buttons for 1, 3, 6 and 12
 * months with price and savings, plus the login state. Requests go through
 * PaySigner.sendRequestAsync with this.handler as the reply target: type 104 with the app version
 * from onCreate while versionChecked is false, and type 100 when a login result comes back in
 * onActivityResult. The static handleLoginResult parses a login reply, fills the shared AppState
 * user and VIP fields, saves the ids to SharedPreferences and posts what 0 to the handler, as
 * onResume also does. Prices and the default selection are static and shared by every instance.
 */
package com.welsara.kk.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welsara.kk.AppState;
import com.welsara.kk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VipActivity extends Activity {

    /**
     * Indexed by button slot, not by month count, e.g. plan 12 maps to slot 3 and costs 126.
     */
    static int[] prices = {15, 40, 72, 126};
    /**
     * A plan length in months (3), which updatePlanSelection maps to slot 1.
     */
    static int defaultSelection = 3;
    static Boolean versionChecked = false;
    TextView loginText = null;
    TextView loginTipText = null;
    private TextView payValueText = null;
    private TextView discountText = null;
    private Button[] monthButtons = {null, null, null, null};
    /**
     * onActivityResult acts only on results that carry this request code with resultCode 1.
     */
    int loginRequestCode = 10;
    Handler handler = new VipHandler(this);
    private View.OnClickListener clickListener = new VipClickListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the openId and type extras must be non-empty, or the result is ignored and AppState
        // is left unchanged.
        if (requestCode == this.loginRequestCode && resultCode == 1 && data != null) {
            String openId = data.getStringExtra("openId");
            String type = data.getStringExtra("type");
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(type)) {
                return;
            }
            AppState.openId = openId;
            AppState.userName = type;
            // vipCode and idleTime come from the current clock divided by fixed divisors and are
            // sent as the v1 and v2 fields.
            AppState.vipCode = System.currentTimeMillis() / 1234;
            AppState.idleTime = System.currentTimeMillis() / 2341;
            // Login request type 100 carries uid, openid, deviceid, version, v1 and v2; the
            // handler receives the reply with what 100.
            PaySigner.sendRequestAsync(this.handler, new StringBuilder("cmd=100&uid=").append(AppState.userId).append("&openid=").append(AppState.openId).append("&deviceid=").append(AppState.deviceId).append("&version=").append(AppState.appVersion).append("&v1=").append(AppState.vipCode).append("&v2=").append(AppState.idleTime).toString(), 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // The static flag is shared across instances, so type 104 is sent only while
        // versionChecked is false.
        if (!versionChecked) {
            PaySigner.sendRequestAsync(this.handler, "version=" + AppState.appVersion, 104);
        }
        this.payValueText = (TextView) findViewById(R.id.textview_pay_value);
        this.discountText = (TextView) findViewById(R.id.textview_pay_discount);
        this.monthButtons[0] = (Button) findViewById(R.id.btn_vip_month_1);
        this.monthButtons[1] = (Button) findViewById(R.id.btn_vip_month_3);
        this.monthButtons[2] = (Button) findViewById(R.id.btn_vip_month_6);
        this.monthButtons[3] = (Button) findViewById(R.id.btn_vip_month_12);
        // Must come after the button and text lookups above, because updatePlanSelection writes to
        // monthButtons, payValueText and discountText.
        updatePlanSelection(defaultSelection, true);
        this.loginText = (TextView) findViewById(R.id.textview_login);
        this.loginTipText = (TextView) findViewById(R.id.textview_login_tip);
        // userToken holds the status label that handleLoginResult builds, such as days of VIP
        // left.
        if (AppState.isLoggedIn) {
            this.loginText.setText("ID：" + AppState.userName + AppState.userId);
            this.loginTipText.setText(AppState.userToken);
        }
        findViewById(R.id.imageview_help_back).setOnClickListener(this.clickListener);
        findViewById(R.id.layout_login).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_vip_month_1).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_vip_month_3).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_vip_month_6).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_vip_month_12).setOnClickListener(this.clickListener);
        findViewById(R.id.button_pay_commit).setOnClickListener(this.clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts what 0, the same message handleLoginResult sends after a successful login.
        this.handler.sendEmptyMessage(0);
    }

    public void updatePlanSelection(int planIndex, boolean selected) {
        // Maps the plan length in months to its button slot
        int buttonIndex = -1;
        // Any other planIndex leaves buttonIndex at -1 and the method does nothing.
        switch (planIndex) {
            case 1:
                buttonIndex = 0;
                break;
            case 3:
                buttonIndex = 1;
                break;
            case 6:
                buttonIndex = 2;
                break;
            case 12:
                buttonIndex = 3;
                break;
        }
        if (buttonIndex >= 0) {
            int backgroundRes = selected ? R.drawable.btn_vip_select : R.drawable.btn_vip_unselect;
            int textColorRes = selected ? R.color.ui_white : R.color.font_color;
            this.monthButtons[buttonIndex].setBackgroundResource(backgroundRes);
            Button button;
            ColorStateList colorStateList;
            // The two-argument getColorStateList exists from API 23 (theme passed as null); older
            // versions fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button = this.monthButtons[buttonIndex];
                colorStateList = getResources().getColorStateList(textColorRes, null);
            } else {
                button = this.monthButtons[buttonIndex];
                colorStateList = getResources().getColorStateList(textColorRes);
            }
            button.setTextColor(colorStateList);
            // Only selecting a plan rewrites the price and discount; deselecting changes just the
            // button's look.
            if (selected) {
                this.payValueText.setText(prices[buttonIndex] + " 元");
                String discount;
                if (buttonIndex > 0) {
                    // Saving is months times the 1-month price minus the plan price: 3×15−40 = 5,
                    // 6×15−72 = 18, 12×15−126 = 54.
                    discount = "省了 " + ((planIndex * prices[0]) - prices[buttonIndex]) + " 元";
                } else {
                    discount = "";
                }
                this.discountText.setText(discount);
            }
        }
    }

    /**
     * Ignores a null reply, and a JSONException from bad JSON or a missing key is swallowed,
     * leaving AppState as far as it had been updated.
     */
    public static void handleLoginResult(Handler handler, String str, Context context, SharedPreferences sharedPreferences) {
        if (str != null) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                int i = jSONObject.getInt("status");
                // Status 1 means success; any other status shows a short toast ("login failed")
                // with that code.
                if (i == 1) {
                    AppState.userId = jSONObject.getInt("uId");
                    String str2;
                    // desc is compared in seconds; casting to long before multiplying by 1000
                    // avoids int overflow.
                    int i2 = jSONObject.getInt("desc");
                    if (i2 > 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (((long) i2) * 1000 > currentTimeMillis) {
                            // Days left are whole days plus one, e.g. 36 hours remaining gives
                            // 129600000 / 86400000 = 1, shown as 2.
                            str2 = "VIP剩余" + ((((((long) i2) * 1000) - currentTimeMillis) / 86400000L) + 1) + "天";
                            AppState.userToken = str2;
                            // The four v fields are read only for an active VIP; expired or plain
                            // users keep their previous values.
                            AppState.vipSalt = jSONObject.getInt("v1a");
                            AppState.vipOffset = jSONObject.getInt("v1c");
                            AppState.frameIndex = jSONObject.getInt("v2a");
                            AppState.sessionCount = jSONObject.getInt("v2c");
                        } else {
                            str2 = "VIP已过期";
                            AppState.userToken = str2;
                        }
                    } else {
                        str2 = "普通用户";
                        AppState.userToken = str2;
                    }
                    // Saves userId, userName under the key "userType" and openId; commit writes
                    // synchronously.
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putInt("userId", AppState.userId);
                        edit.putString("userType", AppState.userName);
                        edit.putString("openId", AppState.openId);
                        edit.commit();
                    }
                    // Records a login_type statistics event tagged with AppState.userName.
                    StatService.onEvent(context, "login_type", AppState.userName);
                    AppState.isLoggedIn = true;
                    handler.sendEmptyMessage(0);
                    return;
                }
                Toast.makeText(context, "登陆失败:" + i, 0).show();
            } catch (JSONException e) {
            }
        }
    }
}
