/*
 * Click routing for the membership purchase screen. The four plan buttons move the highlight from
 * the previous selection to the new one and store that plan's price in AppState.planPrice. The pay
 * button and the login row both send a logged-out user to LoginActivity for a result under
 * loginRequestCode, while a logged-in user goes to PaytypeActivity or UserActivity respectively.
 * The help back icon finishes the activity.
 */
package com.welsara.kk.vip;

import android.content.Intent;
import android.view.View;

import com.welsara.kk.AppState;
import com.welsara.kk.R;

class VipClickListener implements View.OnClickListener {
    final VipActivity activity;

    VipClickListener(VipActivity vipActivity) {
        this.activity = vipActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        if (id != R.id.button_pay_commit) {
            if (id != R.id.imageview_help_back) {
                if (id != R.id.layout_login) {
                    switch (id) {
                        case R.id.btn_vip_month_1:
                            // The old selection must be unhighlighted before defaultSelection is
                            // overwritten, because updatePlanSelection is keyed by the month count
                            // and the old value is lost afterwards.
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, false);
                            VipActivity.defaultSelection = 1;
                            // Plan keys are month counts (1, 3, 6, 12) while prices is indexed 0
                            // to 3 in the same order, so one month reads prices[0] and twelve
                            // months prices[3]; VipHandler maps counts to indexes the same way.
                            AppState.planPrice = VipActivity.prices[0];
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, true);
                            return;
                        case R.id.btn_vip_month_12:
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, false);
                            VipActivity.defaultSelection = 12;
                            AppState.planPrice = VipActivity.prices[3];
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, true);
                            return;
                        case R.id.btn_vip_month_3:
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, false);
                            VipActivity.defaultSelection = 3;
                            AppState.planPrice = VipActivity.prices[1];
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, true);
                            return;
                        case R.id.btn_vip_month_6:
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, false);
                            VipActivity.defaultSelection = 6;
                            AppState.planPrice = VipActivity.prices[2];
                            this.activity.updatePlanSelection(VipActivity.defaultSelection, true);
                            return;
                        default:
                            return;
                    }
                } else if (!AppState.isLoggedIn) {
                    // A logged-out tap on the login row leaves intent set and falls through to the
                    // shared startActivityForResult at the end.
                    intent = new Intent(this.activity, LoginActivity.class);
                } else {
                    this.activity.startActivity(new Intent(this.activity, UserActivity.class));
                    return;
                }
            } else {
                this.activity.finish();
                return;
            }
        } else if (!AppState.isLoggedIn) {
            intent = new Intent(this.activity, LoginActivity.class);
            // The pay button uses the same login request code as the login row, so both return to
            // the same onActivityResult handling.
            this.activity.startActivityForResult(intent, this.activity.loginRequestCode);
            return;
        } else {
            this.activity.startActivity(new Intent(this.activity, PaytypeActivity.class));
            return;
        }
        // Only reached from the logged-out login-row branch; every other path has already
        // returned.
        this.activity.startActivityForResult(intent, this.activity.loginRequestCode);
    }
}
