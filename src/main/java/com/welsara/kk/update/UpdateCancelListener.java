package com.welsara.kk.update;

import android.content.DialogInterface;

/**
 * Cancel click listener used in update dialog.
 * 
 */

class UpdateCancelListener implements DialogInterface.OnClickListener {

    UpdateCancelListener(UpdateManager manager) {
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
