/*
 * Handles the help screen's taps: the feedback link opens the feedback dialog, and the back icon
 * goes back in web history or leaves.
 */
package com.welsara.kk.help;

import android.view.View;

import com.welsara.kk.R;

class HelpPageClickListener implements View.OnClickListener{

    final HelpActivity activity;

    HelpPageClickListener(HelpActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textview_help_feedback:
                activity.showFeedbackDialog();
                break;
            case R.id.imageview_help_back:

                // After an error page has been shown, back leaves at once rather than returning to
                // history entries.
                if(activity.webView.canGoBack() && !activity.errorShown){
                    activity.webView.goBack();
                }else{
                    activity.finish();
                }
                break;
        }
    }
}
