/*
 * Handles every button in the share dialog: it first dismisses the owner's dialog, then routes by
 * view id to a QQ share, a WeChat share or an app launch.
 */
package com.welsara.kk.share;

import android.view.View;

import com.welsara.kk.R;

class ShareClickListener implements View.OnClickListener {

    final ShareManager owner;

    ShareClickListener(ShareManager shareManager) {
        this.owner = shareManager;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first and needs owner.dialog, which showShareDialog sets before it
        // attaches this listener; the cancel button matches no branch below, so it only dismisses.
        this.owner.dialog.dismiss();
        int id = view.getId();
        if (id == R.id.imageView_qq) {
            this.owner.shareToQq();
        } else if (id == R.id.imageView_weixin) {
            // true sends to a WeChat chat; false, in the next branch, posts to moments.
            this.owner.shareToWeixin(true);
        } else if (id == R.id.imageView_pengyouquan) {
            this.owner.shareToWeixin(false);
        } else if (id == R.id.shareto_weixin) {
            this.owner.shareToTarget(ShareTarget.TYPE_WEIXIN);
        } else if (id == R.id.shareto_qq) {
            this.owner.shareToTarget(ShareTarget.TYPE_QQ);
        } else if (id == R.id.shareto_douyin) {
            this.owner.shareToTarget(ShareTarget.TYPE_DOUYIN);
        } else if (id == R.id.shareto_youku) {
            this.owner.shareToTarget(ShareTarget.TYPE_YOUKU);
        } else if (id == R.id.shareto_aiqiyi) {
            this.owner.shareToTarget(ShareTarget.TYPE_AIQIYI);
        }
    }
}
