/*
 * Shows the help web page with a back icon and a feedback link. Its fields are shared with the
 * listeners in this package. HelpWebViewClient sets errorShown when the page fails, and
 * HelpPageClickListener reads that flag and webView to choose between going back and leaving.
 * FeedbackDialogClickListener dismisses dialog before it acts.
 */
package com.welsara.kk.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsara.kk.R;

public class HelpActivity extends Activity {

	WebView webView;

	Dialog dialog = null;
	/**
	 * Set on the first load error and never cleared, so from then on the back icon leaves the
	 * screen instead of walking the web history.
	 */
	boolean errorShown = false;

	private String helpUrl = "http://www.app-vendor.example/app/help/help.php";

	WebViewClient webViewClient = new HelpWebViewClient(this);

	private View.OnClickListener helpClickListener = new HelpPageClickListener(this);

	private View.OnClickListener dialogClickListener = new FeedbackDialogClickListener(this);

	/**
	 * Inflates the feedback-type view, binds both of its options to one listener, and keeps the
	 * shown dialog in a field so that listener can dismiss it.
	 */
	final void showFeedbackDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.feedback_type,null);
		dialogView.findViewById(R.id.layout_kefu).setOnClickListener(dialogClickListener);
		dialogView.findViewById(R.id.layout_message).setOnClickListener(dialogClickListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.KKAlertDialog);
		builder.setView(dialogView);
		dialog = builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		webView = (WebView)findViewById(R.id.webView_help);

		final WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(helpUrl);

		findViewById(R.id.imageview_help_back).setOnClickListener(helpClickListener);
		findViewById(R.id.textview_help_feedback).setOnClickListener(helpClickListener);
	}

}
