/*
 * Pre-O counterpart of DownloadWithDialogThread: downloads the APK into a standalone
 * ProgressDialog, waits two seconds, hands the file to UpdateManager.installApk and dismisses the
 * dialog.
 */
package com.welsara.kk.update;

import android.app.ProgressDialog;
import android.os.Message;

import app.common.net.http.FormPoster;

import java.io.File;

class DownloadWithProgressThread extends Thread {
    final UpdateManager manager;
    final ProgressDialog progressDialog;

    DownloadWithProgressThread(UpdateManager manager, ProgressDialog progressDialog) {
        this.manager = manager;
        this.progressDialog = progressDialog;
    }
    
    @Override
    public void run() {
        try {
            File file = FormPoster.downloadApk(manager.updateInfo.getDownloadUrl(), progressDialog);
            //休眠2秒再安装
            Thread.sleep(2000);
            this.manager.installApk(file); 
            progressDialog.dismiss();
        } catch (Exception e) {
            Message message = new Message();
            // Code 2 is the download-failed case in UpdateHandler, which replaces the automatic
            // install with a toast and a manual download page.
            message.what = 2;
            this.manager.handler.sendMessage(message);
            e.printStackTrace();
        }
    }
}
