/*
 * Posts the feedback form in the background, then switches FeedbackActivity to a result screen.
 * The form carries the user's description and contact, device and app details from Build and
 * AppState, and account details when logged in. The server's reply, or the text of the exception
 * that stopped the post, becomes the task's result. Back on the main thread, any result other than
 * "success" turns the result screen into a failure notice that shows that text.
 */
package com.welsara.kk.help;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsara.kk.AppState;
import com.welsara.kk.R;

import java.util.HashMap;
import java.util.Map;

import app.common.net.http.FormPoster;

class FeedbackTask extends AsyncTask  {

    final FeedbackActivity activity;

    FeedbackTask(FeedbackActivity activity){
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Expects exactly two strings, description then contact, in the order
        // FeedbackClickListener passes them.
        String[] pa = (String[])params;
        Map<String,String> datas = new HashMap<>();
        datas.put("xfeedback", pa[0]);
        datas.put("contact", pa[1]);
        datas.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        datas.put("model", Build.MODEL);
        datas.put("android", Build.VERSION.RELEASE);
        datas.put("size", String.valueOf(AppState.videoWidth)+"x"+String.valueOf(AppState.videoHeight));
        datas.put("definition",String.valueOf(AppState.videoDefinition));
        datas.put("version",AppState.appVersion);
        datas.put("uniqueID",AppState.deviceId);
        if(AppState.isLoggedIn){
            datas.put("account",AppState.userName+AppState.userId+" "+AppState.userToken);
        }
        String feedStatus;
        try{
            feedStatus = FormPoster.post("http://www.app-vendor.example/app/server/feed.php",datas,"utf-8");
        } catch (Exception e) {
            // Many exceptions carry no message: the failure is then named by the exception itself.
            feedStatus = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return  feedStatus;
    }

    @Override
    protected void onPostExecute(Object result) {
        String feedStatus = (String)result;
        // The result layout replaces the form, so its back button must be wired here; it reuses
        // the activity's listener, which finishes on that id.
        activity.setContentView(R.layout.feedback_ok);
        // The comparison ignores case, and a null result keeps the success look.
        if(feedStatus!=null && !feedStatus.equalsIgnoreCase("success")){
            ImageView imageView = (ImageView) activity.findViewById(R.id.imageview_feedback_ok);
            TextView textViewTitle = (TextView) activity.findViewById(R.id.textview_feedback_success);
            TextView textViewDesc = (TextView) activity.findViewById(R.id.textview_feedback_success_desc);
            imageView.setVisibility(View.GONE);
            textViewTitle.setText("提交失败");
            textViewDesc.setText("错误："+feedStatus);
        }
        View imageOkBack = activity.findViewById(R.id.imageview_feedback_ok_back);
        imageOkBack.setOnClickListener(activity.clickListener);

    }
}
