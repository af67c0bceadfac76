/*
 * Drives the in-app update flow. checkForUpdate records the running version and starts a
 * VersionCheckTask thread, which fills the shared updateInfo and posts codes to the handler. That
 * handler either prompts through showUpdateDialog or goes straight to showDownloadDialog, whose
 * thread downloads the APK and calls installApk.
 */
package com.welsara.kk.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.welsara.kk.AppState;
import com.welsara.kk.R;

import java.io.File;

/**
 * Asnyc update check.
 * 
 */
public class UpdateManager {

    Context context = null;
    //用来接收线程消息并更新ui
    Handler handler = new UpdateHandler(this);
    /**
     * Static and shared by every UpdateManager; VersionCheckTask replaces the whole object from
     * its worker thread.
     */
    static UpdateInfo updateInfo = new UpdateInfo();
    
    /**
     * 协议:0存在新版本，1检查失败，2下载失败
     */
    public void checkForUpdate() {
        String versionName = "2.2.4.4";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Set before the thread starts because VersionCheckTask compares against it; if the
        // package lookup failed, the hard-coded fallback is what gets stored.
        AppState.appVersion = versionName; //appVersion全局变量为版本
        //以异步方式（线程）检测是否有新版本
        VersionCheckTask task = new VersionCheckTask(this);
        new Thread(task).start();
    }
    

    public UpdateManager(Context context) {
        this.context = context;
    }
 
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this.context, "com.welsara.kk.fileprovider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            //执行的数据类型
            uri = Uri.fromFile(file);
        }
        
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        this.context.startActivity(intent);
    }
 
    /**
     * Strict greater-than test of updateInfo's latest version against version, each split on dots
     * into up to four integers with missing parts left as zero. Example: 2.3.0 against 2.2.9 gives
     * {2,3,0,0} and {2,2,9,0}; part 0 ties and part 1 has 3 > 2, so the result is true.
     */
    public boolean isNewerVersion(String version) {
        int index;
        int[] cursp = {0, 0, 0, 0};
        int[] orisp = {0, 0, 0, 0};
        String s = updateInfo.getLatestVersion();
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        index = 0;
        while(s.length()>0) {
            int index2 = s.indexOf(".");
            if (index2>=0) {
                String newspString = s.substring(0, index2);
                cursp[index++] = Integer.parseInt(newspString);
                s = s.substring(index2+1);
            } else {
                cursp[index++] = Integer.parseInt(s);
                break;
            }
            index2 = s.indexOf(".");
        }
        index = 0;
        while(version.length()>0) {
            int index1 = version.indexOf(".");
            if (index1>=0) {
                String orispString = version.substring(0, index1);
                orisp[index++] = Integer.parseInt(orispString);
                version = version.substring(index1+1);
            } else {
                orisp[index++] = Integer.parseInt(version);
                break;
            }
            index1 = version.indexOf(".");
        }
        
        // A smaller latest part ends with false and a tie moves on; 2.2 against 2.3 breaks at part
        // 1, and equal versions fall through to false.
        for (int i=0; i<4; i++) {
            if (cursp[i] >= orisp[i]) {
                if (cursp[i] > orisp[i]) {
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }

    //显示下载进度对话框并开始下载
    protected void showDownloadDialog() {
        // From Android O an AlertDialog around an inflated ProgressBar layout is used; older
        // versions use the horizontal ProgressDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            LayoutInflater factory = LayoutInflater.from(this.context);
            final View view = factory.inflate(R.layout.custom_progress_dialog, null);
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.dlProgressBar);
            dialog.setView(view, 0, 0, 0, 0);
            dialog.show();
            DownloadWithDialogThread thread = new DownloadWithDialogThread(this, progressBar, dialog);
            thread.start();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("更新下载中");
            progressDialog.show();
            DownloadWithProgressThread thread = new DownloadWithProgressThread(this, progressDialog);
            thread.start();
        }
    }

    public void showUpdateDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this.context);
        builer.setTitle("版本升级");
        
        builer.setMessage(updateInfo.getDescription());
        
        // Only confirm starts a download; the cancel listener does nothing, so cancelling just
        // closes the prompt.
        builer.setPositiveButton("确定", new UpdateConfirmListener(this));
        builer.setNegativeButton("取消", new UpdateCancelListener(this));
        AlertDialog dialog = builer.create();
        dialog.show();
    }
}
