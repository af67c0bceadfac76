package com.welsara.kk;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.welsara.kk.ScreenCap.Utils;
import com.welsara.kk.share.ShareManager;

import java.io.File;

/**
 * Header and play buttons of VideoActivity: back closes, play opens the mp4 in a player app,
 * delete asks to confirm, share opens the share dialog for a picture or the upload one for a video.
 */
class PreviewClickListener implements View.OnClickListener {
	final VideoActivity activity;

	PreviewClickListener(final VideoActivity activityIn) {
		activity = activityIn;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.videoAtyBack :
				activity.finish();
				break;
			case R.id.videoPlay :
				// The player reads the file through the FileProvider's content:// uri.
				Uri uri = FileProvider.getUriForFile(activity, "com.welsara.kk.fileprovider", new File(activity.currentPath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(intent);
				break;
			case R.id.videoDelete :
				activity.showDeleteConfirm();
				break;
			case R.id.videoShare :
				// A picture is shared with its bitmap (type 1); a video goes to the upload dialog (type 2).
				if (activity.isVideo) {
					activity.shareManager = new ShareManager(activity, 2, null);
				} else {
					activity.shareManager = new ShareManager(activity, 1, Utils.loadBitmap(activity.currentPath));
				}
				activity.shareManager.showShareDialog();
				break;
		}
	}
}
