/*
 * Handles taps on both feedback screens: either back button finishes the activity, and submit
 * passes the description and contact text to a new FeedbackTask, or shows a toast when the
 * description is empty.
 */
package com.welsara.kk.help;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsara.kk.R;

class FeedbackClickListener implements View.OnClickListener{
    final FeedbackActivity activity;

    FeedbackClickListener(FeedbackActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageview_feedback_back:
            case R.id.imageview_feedback_ok_back:
                activity.finish();
                break;
            case R.id.button_feedback_commit:
                EditText etDesc = (EditText)activity.findViewById(R.id.editText_feedback_desc);
                // Only the description is required; the contact field may be left empty and is
                // sent as is.
                if(etDesc.getText().toString().length()>0) {
                    EditText etContact = (EditText)activity.findViewById(R.id.editText_feedback_contact);
                    String desc = etDesc.getText().toString();
                    String contact = etContact.getText().toString();
                    // A new task is made for each submit, because an AsyncTask instance can be
                    // executed only once.
                    activity.feedbackTask = new FeedbackTask(activity);
                    activity.feedbackTask.execute(new String[]{desc,contact});
                }else{
                    Toast.makeText(activity,"请输入问题描述再提交！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
