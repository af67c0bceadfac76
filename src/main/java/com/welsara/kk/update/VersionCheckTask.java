/*
 * Worker-thread version check. It reads the check address from a string resource, then fetches and
 * parses the reply into UpdateManager.updateInfo. It compares that with AppState.appVersion and
 * posts code 0 to the manager's handler when an update exists.
 */
package com.welsara.kk.update;

import android.os.Message;

import com.welsara.kk.AppState;
import com.welsara.kk.R;
import com.welsara.kk.util.AppLogger;
import app.common.net.http.FormPoster;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Async checking task.
 * 
 */

public class VersionCheckTask implements Runnable {
    final UpdateManager manager;

    public VersionCheckTask(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        try {
            String versionCheckUrl = manager.context.getResources().getString(R.string.version_check_server_url);
            URL url = new URL(versionCheckUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(5000);
            InputStream in = httpConn.getInputStream();
            // Replaces the shared static object, so the handler and download threads read this
            // reply afterwards.
            UpdateManager.updateInfo = FormPoster.parseUpdateInfo(in);
            //从服务器获取最新版本信息成功
            //判断是否需要更新
            if (manager.isNewerVersion(AppState.appVersion)) {
                AppLogger.info("update", "版本需要更新 ,提示用户升级 ");
                Message message = new Message();
                message.what = 0;
                this.manager.handler.sendMessage(message);
            } else {
                // An equal or older server version posts nothing, so the UI stays silent.
                AppLogger.info("update", "已是最新版本，无需升级");
            }
        } catch (Exception e) {
            // Any failure, whether network, parsing or a bad version string in isNewerVersion,
            // posts code 1, which UpdateHandler ignores.
            Message message = new Message();
            message.what = 1;
            this.manager.handler.sendMessage(message);
        }
    }
}
