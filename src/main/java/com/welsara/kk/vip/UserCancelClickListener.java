/*
 * Routes clicks on the account-cancellation screen: the commit button opens the confirmation
 * dialog, the agree icon and its tip text both toggle the activity's agreed flag, and either back
 * icon finishes the activity.
 */
package com.welsara.kk.vip;

import android.view.View;
import android.widget.ImageView;

import com.welsara.kk.R;

class UserCancelClickListener implements View.OnClickListener {
    final UserCancelActivity activity;

    UserCancelClickListener(UserCancelActivity userCancelActivity) {
        this.activity = userCancelActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_user_cancel_commit:
                this.activity.showCancelDialog();
                return;
            case R.id.imageview_agree_user_cancel:
            case R.id.textview_agree_user_cancel_tip:
                // The image is chosen from the flag before it flips, so going from not agreed to
                // agreed shows privacy_sel; the icon is updated whether the icon or the tip text
                // was tapped.
                int image = this.activity.agreed ? R.drawable.privacy_unsel : R.drawable.privacy_sel;
                this.activity.agreed = !this.activity.agreed;
                ((ImageView) this.activity.findViewById(R.id.imageview_agree_user_cancel)).setImageResource(image);
                return;
            case R.id.imageview_user_cancel_back:
            case R.id.imageview_user_cancel_ok_back:
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
