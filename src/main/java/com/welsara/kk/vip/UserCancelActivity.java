/*
 * Account-cancellation screen. showCancelDialog refuses with a toast until agreed is true.
 * Otherwise it builds a confirmation dialog whose positive button runs a UserCancelConfirmListener
 * and whose negative button runs a DismissDialogListener. All four controls share one
 * UserCancelClickListener, and handler holds a UserCancelHandler built with this activity.
 */
package com.welsara.kk.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.welsara.kk.R;

public class UserCancelActivity extends Activity {
    boolean agreed=false;
    Handler handler=new UserCancelHandler(this);
    View.OnClickListener clickListener=new UserCancelClickListener(this);

    protected void showCancelDialog(){
        // agreed starts false, so a call only shows the tip toast until something sets the flag.
        if(!agreed){
            Toast.makeText(this,this.getResources().getString(R.string.text_agree_user_cancel_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.text_user_cancel_confirm_final));
        builder.setPositiveButton(this.getResources().getString(R.string.text_user_cancel_confirm), new UserCancelConfirmListener(this));
        builder.setNegativeButton(this.getResources().getString(R.string.text_cancel), new DismissDialogListener(this));
        //显示
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cancel);

        findViewById(R.id.imageview_user_cancel_back).setOnClickListener(clickListener);
        findViewById(R.id.imageview_agree_user_cancel).setOnClickListener(clickListener);
        findViewById(R.id.textview_agree_user_cancel_tip).setOnClickListener(clickListener);
        findViewById(R.id.button_user_cancel_commit).setOnClickListener(clickListener);
    }
}
