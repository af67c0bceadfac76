/*
 * Sends each tap on the login screen to LoginActivity by the view's id: back closes the screen,
 * commit and verify go to the code steps, the WeChat and QQ icons start those sign-ins, and the
 * privacy views either flip consent or open PrivacyActivity.
 */
package com.welsara.kk.vip;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welsara.kk.R;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        // Any id not listed reaches default and does nothing.
        switch (view.getId()) {
            case R.id.imageview_login_back:
                this.activity.finish();
                return;
            case R.id.button_login_commit:
                this.activity.submitVerifyCode();
                return;
            case R.id.button_login_verify:
                // sendVerifyCode is called on every tap, before the check below, so only the
                // countdown depends on the number; a 10-character phone still calls it but starts
                // no countdown.
                this.activity.sendVerifyCode();
                // A code was asked for when the phone number is complete and no countdown runs.
                if (this.activity.phone.length() >= 11 && this.activity.countDown.isFinished()) {
                    this.activity.countDown.begin();
                }
                return;
            case R.id.imageView_login_weixin:
                this.activity.loginWeixin();
                return;
            case R.id.imageView_login_qq:
                this.activity.loginQq();
                return;
            case R.id.imageview_privacy:
            case R.id.textview_privacy_tip:
                // The icon and the tip text flip the same flag, and the icon is then drawn from
                // the new value, so taps on either keep the two in step.
                this.activity.privacyAgreed = !this.activity.privacyAgreed;
                ((ImageView) this.activity.findViewById(R.id.imageview_privacy)).setImageResource(this.activity.privacyAgreed ? R.drawable.privacy_sel : R.drawable.privacy_unsel);
                return;
            case R.id.textview_agreement:
            case R.id.textview_privacy:
                Intent intent = new Intent(this.activity, PrivacyActivity.class);
                // One activity serves both links; the "protocol" extra tells it which was tapped.
                intent.putExtra("protocol", view.getId() == R.id.textview_agreement ? "agreement" : "privacy");
                this.activity.startActivity(intent);
                return;
            default:
                return;
        }
    }
}
