/*
 * Positive-button handler for the prompt built in showUpdateDialog: logs the choice and starts the
 * download through showDownloadDialog, whichever dialog or button fired it.
 */
package com.welsara.kk.update;

import android.content.DialogInterface;

import com.welsara.kk.util.AppLogger;

/**
 * Click listener used in update dialog.
 * 
 */

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    UpdateConfirmListener(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLogger.info("update", "下载apk,更新");
        this.manager.showDownloadDialog();
    }
}
