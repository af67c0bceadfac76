/*
 * Dismisses the root prompt dialog and opens a web page through an ACTION_VIEW intent. If no app
 * can handle the intent, the exception is caught and the click does nothing more.
 */
package com.welsara.kk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RootLinkClickListener implements View.OnClickListener {
	final MainActivity activity;

	RootLinkClickListener(final MainActivity activityIn) {
		activity=activityIn;
	}

	@Override
	public void onClick(View v) {
		activity.rootDialog.dismiss();

		Uri uri = Uri.parse("http://root.360.cn/");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		try {
			activity.startActivity(it);
		} catch (ActivityNotFoundException e) {
		}
	}
}
