/*
 * Cancel button of the delete dialog: it only dismisses the dialog, sets no result and never uses
 * the held activity.
 */
package com.welsara.kk;

import android.content.DialogInterface;

/**
 * Closes the delete dialog; the file stays.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	final VideoActivity activity;

	DeleteCancelListener(final VideoActivity activityIn) {
		activity = activityIn;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
