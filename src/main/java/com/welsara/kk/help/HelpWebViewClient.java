/*
 * Replaces the help page once when it fails to load, and sets errorShown so the back icon then
 * leaves the screen. The two overloads cover the old and the API 23 error callbacks, and the flag
 * keeps them from acting twice.
 */
package com.welsara.kk.help;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
    final HelpActivity activity;
    HelpWebViewClient(HelpActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Acts only on the first error in the activity's life; later errors are ignored.
        if(!activity.errorShown) {
            view.loadUrl("");
            activity.errorShown = true;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the page itself failing replaces it; a failed image or script leaves it shown.
        if(request.isForMainFrame() && !activity.errorShown) {
            view.loadUrl("");
            activity.errorShown = true;
        }
    }
}
