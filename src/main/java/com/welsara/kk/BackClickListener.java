package com.welsara.kk;

import android.app.Activity;
import android.view.View;

/**
 * Back control of a screen: closes it.
 */
class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
