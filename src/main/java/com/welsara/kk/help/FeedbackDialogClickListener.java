/*
 * Handles the two options of the dialog that HelpActivity shows: one opens the feedback form, the
 * other calls ShareManager.openQqChat.
 */
package com.welsara.kk.help;

import android.content.Intent;
import android.view.View;

import com.welsara.kk.R;
import com.welsara.kk.share.ShareManager;

class FeedbackDialogClickListener implements View.OnClickListener {

    final HelpActivity activity;

    FeedbackDialogClickListener(HelpActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed on any tap, before the chosen action runs; it stays null until
        // showFeedbackDialog has run once.
        if(activity.dialog!=null){
            activity.dialog.dismiss();
        }

        switch (v.getId()){
            case R.id.layout_message:
                Intent feedbackIntent = new Intent(activity,FeedbackActivity.class);
                activity.startActivity(feedbackIntent);
                break;
            case R.id.layout_kefu:
                ShareManager shareManager = new ShareManager(activity);
                shareManager.openQqChat();
                break;
        }
    }
}
