/*
 * Handles the back icon on the privacy screen by stepping back in the activity's web view history
 * or, failing that, closing the activity.
 */
package com.welsara.kk.vip;

import android.view.View;

import com.welsara.kk.R;

class PrivacyBackClickListener implements View.OnClickListener {
    final PrivacyActivity activity;

    PrivacyBackClickListener(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() != R.id.imageview_privacy_back) {
            return;
        }
        // History is used only while pageLoaded is false; once it is set, or when there is no
        // history, the click finishes the activity.
        if (this.activity.webView.canGoBack() && !this.activity.pageLoaded) {
            this.activity.webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
