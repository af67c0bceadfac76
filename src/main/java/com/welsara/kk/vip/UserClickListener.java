/*
 * Handles the user screen: the back icon finishes the activity, the cancel row opens
 * UserCancelActivity, and the logout text clears the saved login before finishing.
 */
package com.welsara.kk.vip;

import android.content.Intent;
import android.view.View;

import com.welsara.kk.R;

class UserClickListener implements View.OnClickListener {
    final UserActivity activity;

    UserClickListener(UserActivity userActivity) {
        this.activity = userActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.imageview_user_back) {
            if (id != R.id.layout_user_cancel) {
                if (id != R.id.textview_user_logout) {
                    // Ids other than these three fall through here and the click does nothing.
                    return;
                }
                this.activity.clearLogin();
                this.activity.finish();
                return;
            }
            this.activity.startActivity(new Intent(this.activity, UserCancelActivity.class));
            return;
        }
        this.activity.finish();
    }
}
