/*
 * Closes the dialog whose button was clicked, for any button index.
 */
package com.welsara.kk.share;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    DismissListener(ShareManager shareManager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
