/*
 * Drives sharing from a bottom-sheet dialog whose buttons call back into shareToQq, shareToWeixin
 * or shareToTarget through one shared click listener. shareType picks both the dialog layout and
 * whether a share sends an image or a link to the app page. When built with a bitmap, the
 * constructor first writes it to a temporary PNG whose path the QQ share sends. The QQ and WeChat
 * API objects are static, created on first use by whichever method needs them, and then shared by
 * all instances.
 */
package com.welsara.kk.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welsara.kk.AppState;
import com.welsara.kk.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareManager {
    /**
     * Shared by all instances and set lazily by loginQq, openQqChat or shareToQq; package access
     * lets TokenAuthListener store the received token and openid here.
     */
    static Tencent qqAuth;

    /**
     * Created once on the first WeChat share, but registerApp still runs on every share.
     */
    private static IWXAPI wxApi;
    /**
     * Set only by the three-argument constructor; WeChat image shares (shareType 1) read it, so
     * that mode needs a bitmap.
     */
    private Bitmap bitmap = null;
    /**
     * One instance handles every dialog button and routes by view id.
     */
    private View.OnClickListener clickListener = new ShareClickListener(this);
    Context context = null;
    /**
     * Built on the first showShareDialog call and reused afterwards; ShareClickListener dismisses
     * it before each action.
     */
    Dialog dialog = null;
    /**
     * Path of the written PNG, or null when there was no bitmap or the write failed; QQ shares
     * pass it as imageLocalUrl.
     */
    String imagePath = null;
    /**
     * Callers may set their own; otherwise shareToQq creates a TokenAuthListener on first use and
     * keeps it.
     */
    public IUiListener listener = null;
    /**
     * Values 0 to 2 allow the dialog: 1 shares the bitmap as an image, 2 uses the upload layout
     * with the app targets, and any other value makes showShareDialog do nothing.
     */
    int shareType = 0;

    public ShareManager(Context context) {
        this.context = context;
    }

    public ShareManager(Context context, int shareType, Bitmap bitmap) {
        this.context = context;
        this.shareType = shareType;
        this.bitmap = bitmap;
        // Without a bitmap no file is written and imagePath stays null.
        if (bitmap != null) {
            // The target directory is AppState.saveDir plus "tmp". mkdir creates only the last
            // level, so the parent must already exist.
            String dirPath = new StringBuilder().append(AppState.saveDir).append(File.separator).append("tmp").toString();
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdir();
            }
            this.imagePath = new StringBuilder(dirPath).append(File.separator).append("share.png").toString();
            File imageFile = new File(this.imagePath);
            // The file name is fixed, so a new instance replaces the image an earlier one wrote.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            try {
                // Opening the stream can also fail with FileNotFoundException, an IOException,
                // which the catch below handles the same way.
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 90 has no effect. A failed write clears
                // imagePath, so no share points at a missing file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                this.imagePath = null;
            }
        }
    }

    /**
     * Returns true only when the QQ session is valid and has an openid. Otherwise it calls
     * qqAuth.login with authListener and returns false, so the outcome arrives later through the
     * listener.
     */
    public boolean loginQq(IUiListener authListener) {
        // A null context returns false without starting a login.
        if (this.context == null) {
            return false;
        }
        if (qqAuth == null) {
            qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this.context.getApplicationContext());
        }
        if (qqAuth == null) {
            return false;
        }
        if (qqAuth.isSessionValid() && qqAuth.getOpenId() != null) {
            return true;
        }
        // The cast requires the context to be an Activity.
        qqAuth.login((Activity) this.context, "get_simple_userinfo,add_topic", authListener);
        return false;
    }

    /**
     * Does nothing when context is null.
     */
    public void openQqChat() {
        if (this.context != null) {
            if (qqAuth == null) {
                qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this.context.getApplicationContext());
            }
            // When qqAuth is null or QQ is not installed, a tip is shown and a store page opens
            // instead of the chat.
            if (qqAuth == null || !qqAuth.isQQInstalled(this.context)) {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.qq_not_installed_tip), Toast.LENGTH_LONG).show();
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cftweb.3g.qq.com/qqappstore/detail?h5=true&gdt=true&packName=com.tencent.mobileqq&channel=&via=ANDROIDQQ.FEED.ADVERTISE")));
                return;
            }
            // QQ is present, so the chat opens through the mqqwpa URI scheme with the fixed uin.
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
        }
    }

    /**
     * Launches the chosen app through an explicit component and logs a share_video event first; a
     * null target matches no branch and does nothing.
     */
    void shareToTarget(ShareTarget shareTarget) {
        String appName;
        ComponentName componentName;
        if (this.context != null) {
            Intent intent = new Intent();
            if (shareTarget == ShareTarget.TYPE_WEIXIN) {
                appName = this.context.getResources().getString(R.string.upload_weixin);
                componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                // Only the WeChat launch adds the launcher category and the NEW_TASK flag; the
                // other apps get a bare intent carrying just the component.
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (shareTarget == ShareTarget.TYPE_QQ) {
                appName = this.context.getResources().getString(R.string.upload_qq);
                componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
            } else if (shareTarget == ShareTarget.TYPE_DOUYIN) {
                appName = this.context.getResources().getString(R.string.upload_douyin);
                componentName = new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.splash.SplashActivity");
            } else if (shareTarget == ShareTarget.TYPE_YOUKU) {
                appName = this.context.getResources().getString(R.string.upload_youku);
                componentName = new ComponentName("com.youku.phone", "com.youku.upload.activity.MyUploadVideoPageActivity");
            } else if (shareTarget == ShareTarget.TYPE_AIQIYI) {
                appName = this.context.getResources().getString(R.string.upload_aiqiyi);
                componentName = new ComponentName("com.qiyi.video", "org.qiyi.android.video.MainActivity");
            } else {
                componentName = null;
                appName = null;
            }
            if (componentName != null) {
                // The event is recorded before the launch, so it counts even when the app is
                // missing.
                StatService.onEvent(this.context, "share_video", appName);
                intent.setComponent(componentName);
                try {
                    this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If the target app is absent, an alert names it using appName from the
                    // matching branch.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle(this.context.getResources().getString(R.string.text_alert));
                    // The message reads part1, then the app name, then part2.
                    builder.setMessage(this.context.getResources().getString(R.string.text_alert_upload_part1) + appName + this.context.getResources().getString(R.string.text_alert_upload_part2));
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setPositiveButton(this.context.getResources().getString(R.string.text_confirm), new DismissListener(this));
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Shows the bottom sheet for shareType 0 to 2; the first call builds it, and later calls only
     * show the same dialog again, so its layout and wiring stay as first chosen.
     */
    public void showShareDialog() {
        View view;
        if (this.shareType >= 0 && this.shareType <= 2) {
            if (this.dialog == null) {
                // shareType 2 gets the upload layout with the five app targets; 0 and 1 get the
                // QQ, WeChat and moments layout.
                if (this.shareType == 2) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.upload_dialog, null);
                } else {
                    view = LayoutInflater.from(this.context).inflate(R.layout.share_dialog, null);
                }
                this.dialog = new Dialog(this.context, R.style.ShareDialogStyle);
                this.dialog.setContentView(view);
                Window window = this.dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Gravity pins the sheet to the bottom start corner of the screen.
                window.setGravity(Gravity.BOTTOM | Gravity.START);
                // The sheet spans the full width.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The cancel button shares the click listener, which dismisses the dialog and then
                // finds no matching id.
                view.findViewById(R.id.btn_cancel).setOnClickListener(this.clickListener);
                if (this.shareType == 2) {
                    view.findViewById(R.id.shareto_weixin).setOnClickListener(this.clickListener);
                    view.findViewById(R.id.shareto_qq).setOnClickListener(this.clickListener);
                    view.findViewById(R.id.shareto_douyin).setOnClickListener(this.clickListener);
                    view.findViewById(R.id.shareto_youku).setOnClickListener(this.clickListener);
                    view.findViewById(R.id.shareto_aiqiyi).setOnClickListener(this.clickListener);
                } else {
                    view.findViewById(R.id.imageView_qq).setOnClickListener(this.clickListener);
                    view.findViewById(R.id.imageView_weixin).setOnClickListener(this.clickListener);
                    view.findViewById(R.id.imageView_pengyouquan).setOnClickListener(this.clickListener);
                }
            }
            this.dialog.show();
        }
    }

    /**
     * Encodes the bitmap as PNG into memory and returns the bytes; with recycle true the bitmap is
     * freed after encoding, so the caller must not use it again.
     */
    private static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Sends the current content to WeChat, to a chat when toChat is true and to the moments
     * timeline otherwise; if the API cannot be created or registration fails, nothing is sent.
     */
    public void shareToWeixin(boolean toChat) {
        boolean registered;
        if (this.context != null) {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
            }
            if (wxApi != null) {
                registered = wxApi.registerApp("YOUR_WECHAT_APP_ID");
            } else {
                registered = false;
            }
        } else {
            registered = false;
        }
        if (registered) {
            // The transaction tag is kk plus the current time in milliseconds, marking each
            // request.
            String transaction = new StringBuilder("kk").append(System.currentTimeMillis()).toString();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            // Scene 0 sends to a chat, 1 posts to the moments timeline
            req.scene = !toChat ? 1 : 0;
            if (this.shareType == 1) {
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = new WXImageObject(this.bitmap);
                // Thumbnail width is fixed at 60 and the height keeps the aspect ratio with
                // integer division; a 1080x1920 bitmap gives 1920*60/1080 = 106.
                int height = (this.bitmap.getHeight() * 60) / this.bitmap.getWidth();
                // The scaled thumbnail is recycled once its PNG bytes are taken.
                message.thumbData = toPngBytes(Bitmap.createScaledBitmap(this.bitmap, 60, height, true), true);
                req.message = message;
            } else {
                // Every shareType other than 1 shares a link to the app page with the launcher
                // icon as the thumbnail.
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://www.recorder.example/app/";
                Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);
                WXMediaMessage message = new WXMediaMessage(webpage);
                message.title = "KK录像机-手机录屏、手游录像神器";
                message.description = "KK录像机：免费的手机录屏软件；超清录制、视频分享轻松搞定！";
                message.thumbData = toPngBytes(icon, true);
                req.message = message;
            }
            wxApi.sendReq(req);
        }
    }

    /**
     * Shares to QQ through the shared Tencent object and reports through listener; nothing happens
     * when context is null or the instance cannot be created.
     */
    void shareToQq() {
        boolean ready;
        if (this.context != null) {
            if (qqAuth == null) {
                qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this.context.getApplicationContext());
            }
            if (qqAuth != null) {
                if (this.listener == null) {
                    this.listener = new TokenAuthListener(this, this.context);
                }
                ready = true;
            } else {
                ready = false;
            }
        } else {
            ready = false;
        }
        if (ready) {
            Bundle bundle = new Bundle();
            // An image share sends only the local PNG path and the app name; the other branch
            // sends a link share with title, summary and target URL.
            if (this.shareType == 1) {
                bundle.putString("imageLocalUrl", this.imagePath);
                bundle.putString("appName", "KK录像机");
                bundle.putInt("req_type", 5);
            } else {
                bundle.putInt("req_type", 1);
                bundle.putString("title", "KK录像机-手机录屏、手游录像神器");
                bundle.putString("summary", "KK录像机：免费的手机录屏软件；超清录制、视频分享轻松搞定！");
                bundle.putString("targetUrl", "http://www.recorder.example/app/");
                // imagePath is null here unless the instance was built with a bitmap that was
                // written.
                bundle.putString("imageLocalUrl", this.imagePath);
                bundle.putString("appName", "KK录像机");
            }
            qqAuth.shareToQQ((Activity) this.context, bundle, this.listener);
        }
    }
}
