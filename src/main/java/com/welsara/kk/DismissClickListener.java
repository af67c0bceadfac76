/*
 * Closes the activity's root prompt dialog when the attached view is clicked.
 */
package com.welsara.kk;

import android.view.View;

// simple root prompt dialog for user;
class DismissClickListener implements View.OnClickListener {
	final MainActivity activity;

	DismissClickListener(final MainActivity activityIn) {
		activity=activityIn;
	}

	@Override
	public void onClick(View v) {
		activity.rootDialog.dismiss();
	}
}
