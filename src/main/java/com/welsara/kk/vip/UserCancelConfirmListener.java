/*
 * Positive button of the cancellation dialog: dismisses it, then passes a query string built from
 * AppState's user id and open id to PaySigner.sendRequestAsync with the activity's handler and
 * code 107, which UserCancelHandler matches.
 */
package com.welsara.kk.vip;

import android.content.DialogInterface;

import com.welsara.kk.AppState;

class UserCancelConfirmListener implements DialogInterface.OnClickListener {
    final UserCancelActivity activity;

    UserCancelConfirmListener(UserCancelActivity userCancelActivity) {
        this.activity = userCancelActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PaySigner.sendRequestAsync(this.activity.handler, "uid=" + AppState.userId + "&openid=" + AppState.openId, 107);
    }
}
