/*
 * Background download path used from Android O on. It fetches the APK from the URL in the shared
 * UpdateManager.updateInfo and hands the dialog's ProgressBar to FormPoster.downloadApk. It then
 * launches installation and closes the dialog.
 */
package com.welsara.kk.update;

import android.app.AlertDialog;
import android.os.Message;
import android.widget.ProgressBar;

import app.common.net.http.FormPoster;

import java.io.File;

class DownloadWithDialogThread extends Thread {
    final UpdateManager manager;
    final ProgressBar progressBar;
    final AlertDialog dialog;

    DownloadWithDialogThread(UpdateManager manager, ProgressBar progressBar, AlertDialog dialog) {
        this.manager = manager;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        try {
            File file = FormPoster.downloadApk(manager.updateInfo.getDownloadUrl(), progressBar);
            //休眠2秒再安装
            Thread.sleep(2000);
            this.manager.installApk(file); 
            this.dialog.dismiss();
        } catch (Exception e) {
            Message message = new Message();
            // Any failure, including an interrupted sleep, posts code 2, so UpdateHandler can tell
            // the user and open the manual download page.
            message.what = 2;
            this.manager.handler.sendMessage(message);
            e.printStackTrace();
        }
    }
}
