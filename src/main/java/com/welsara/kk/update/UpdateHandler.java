/*
 * Runs on the Looper of the thread that built the owning UpdateManager. It turns the numeric codes
 * posted by the check and download threads into UI actions, so dialogs, toasts and activity starts
 * happen there rather than on worker threads.
 */
package com.welsara.kk.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Main handler of update.
 * 
 */

class UpdateHandler extends Handler {
    final UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0://有更新
                // A forced update skips the confirm prompt and starts downloading at once.
                if (UpdateManager.updateInfo.isForceUpdate()) {
                    this.manager.showDownloadDialog();
                } else {
                    this.manager.showUpdateDialog();
                }
                break;
            // Check failures are ignored silently.
            case 1:
                break;
            case 2://下载apk失败
                Toast.makeText(this.manager.context, "下载新版本失败，请手动下载！", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse("http://www.app-download.example/app/m");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.manager.context.startActivity(intent);
                break;
            default:
                break;
        }
    }
    
}
