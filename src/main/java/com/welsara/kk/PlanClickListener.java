package com.welsara.kk;

import android.content.Intent;
import android.view.View;

import com.welsara.kk.vip.LoginActivity;
import com.welsara.kk.vip.UserActivity;

/**
 * Clicks of the older VIP screen: back closes, a plan button selects its plan, the login row opens
 * the login screen, or the user screen once logged in.
 */
class PlanClickListener implements View.OnClickListener {
	final VipActivity activity;

	PlanClickListener(VipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int months;
		switch (view.getId()) {
			case R.id.imageview_help_back:
				activity.finish();
				return;
			case R.id.layout_login:
				activity.startActivity(new Intent(activity, AppState.isLoggedIn ? UserActivity.class : LoginActivity.class));
				return;
			case R.id.btn_vip_month_1:
				months = 1;
				break;
			case R.id.btn_vip_month_3:
				months = 3;
				break;
			case R.id.btn_vip_month_6:
				months = 6;
				break;
			case R.id.btn_vip_month_12:
				months = 12;
				break;
			default:
				return;
		}
		activity.selectPlan(VipActivity.defaultMonths, false);
		VipActivity.defaultMonths = months;
		activity.selectPlan(months, true);
	}
}
