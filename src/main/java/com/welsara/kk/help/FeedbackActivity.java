/*
 * Shows the feedback form. Its back and submit taps go to one listener, which either finishes the
 * screen or starts a FeedbackTask.
 */
package com.welsara.kk.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welsara.kk.R;

public class FeedbackActivity extends Activity {

    /**
     * Shared with FeedbackTask, which binds it to the back button on the result screen.
     */
    View.OnClickListener clickListener = new FeedbackClickListener(this);
    FeedbackTask feedbackTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

        findViewById(R.id.imageview_feedback_back).setOnClickListener(clickListener);
        findViewById(R.id.button_feedback_commit).setOnClickListener(clickListener);
	}
		
}
