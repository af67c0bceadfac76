/*
 * Web view client for the privacy screen that reports page load errors back to the activity, which
 * clears the page through clearPageOnce. Both the older error callback and the API 23
 * request-based one are overridden, so a main-frame failure may reach clearPageOnce from either.
 */
package com.welsara.kk.vip;

import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PrivacyWebViewClient extends WebViewClient {
    final PrivacyActivity activity;

    PrivacyWebViewClient(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The older callback carries no request to inspect, so every error it reports clears the
        // page.
        super.onReceivedError(webView, errorCode, description, failingUrl);
        this.activity.clearPageOnce(webView);
    }

    @Override
    @TargetApi(23)
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // Only the page itself failing clears it; a failed image or script leaves it shown.
        if (webResourceRequest.isForMainFrame()) {
            this.activity.clearPageOnce(webView);
        }
    }
}
