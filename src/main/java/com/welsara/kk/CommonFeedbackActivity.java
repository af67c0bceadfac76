/*
 * Shows a fixed feedback screen by inflating its layout, filling the text view from a string
 * resource, and attaching a BackClickListener, built with this activity, to the back image.
 */
package com.welsara.kk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CommonFeedbackActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_feedback);

        // Lookups must follow setContentView, since before it no layout is attached and
        // findViewById returns null.
        TextView textView = (TextView) findViewById(R.id.tv_commonfeedback);
        textView.setText(R.string.common_feedback);

        findViewById(R.id.imageview_common_feedback_back).setOnClickListener(
                new BackClickListener(CommonFeedbackActivity.this));
    }
}
