/*
 * Dialog button listener that only dismisses the dialog; the activity passed to its constructor is
 * not kept.
 */
package com.welsara.kk.vip;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(UserCancelActivity userCancelActivity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
