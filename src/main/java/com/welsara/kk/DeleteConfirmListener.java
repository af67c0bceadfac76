package com.welsara.kk;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Returns result 1 with the path on show as "DeleteFile"; VideosActivity deletes that file.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final VideoActivity activity;

	DeleteConfirmListener(final VideoActivity activityIn) {
		activity = activityIn;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.putExtra("DeleteFile", activity.currentPath);
		activity.setResult(1, intent);
		dialog.dismiss();
		activity.finish();
	}
}
