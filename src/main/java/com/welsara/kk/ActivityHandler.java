package com.welsara.kk;

import android.os.Handler;
import android.os.Message;

/**
 * VideoActivity.handler: a message's arg1 is the position in AppState.recentFiles to show.
 */
class ActivityHandler extends Handler {
	final VideoActivity activity;

	ActivityHandler(final VideoActivity activityIn) {
		activity = activityIn;
	}

	@Override
	public void handleMessage(final Message msg) {
		activity.previewFile(msg.arg1);
	}
}
