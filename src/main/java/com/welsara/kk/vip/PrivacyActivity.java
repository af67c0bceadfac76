/*
 * Shows the user agreement or the privacy policy in a WebView, chosen by the intent's protocol
 * extra, with JavaScript and multiple windows enabled. Page events go to a PrivacyWebViewClient
 * and the back icon to a PrivacyBackClickListener, both built with this activity. clearPageOnce
 * uses pageLoaded so its load runs at most once per activity.
 */
package com.welsara.kk.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welsara.kk.R;

public class PrivacyActivity extends Activity {
    WebView webView;
    boolean pageLoaded=false;
    private String agreementUrl="http://www.appsite.example/app/help/agreement.php";
    private String privacyUrl="http://www.appsite.example/app/help/privacy.php";
    WebViewClient webViewClient = new PrivacyWebViewClient(this);
    private View.OnClickListener clickListener = new PrivacyBackClickListener(this);

    //只清空一次页面
    final void clearPageOnce(WebView view){
        // pageLoaded is never reset in this class, so every call after the first does nothing.
        if(!pageLoaded){
            view.loadUrl("");
            pageLoaded=true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Intent intent = getIntent();
        String protocol=intent.getStringExtra("protocol");
        webView=findViewById(R.id.webView_privacy);
        //支持javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 让Javascript自动打开windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(webViewClient);
        //覆盖Android默认的WebChromeClient以处理JavaScript的对话框、网站图标、网站title以及加载进度等
        webView.setWebChromeClient(new WebChromeClient());
        // A null, empty or "agreement" extra selects the agreement. Any other value, for example
        // "privacy", loads the privacy policy and sets its title.
        if(TextUtils.isEmpty(protocol)||protocol.equals("agreement")){
            ((TextView)findViewById(R.id.textview_protocol_title)).setText("用户协议");
            webView.loadUrl(agreementUrl);
        }else{
            ((TextView)findViewById(R.id.textview_protocol_title)).setText("隐私政策");
            webView.loadUrl(privacyUrl);
        }

        findViewById(R.id.imageview_privacy_back).setOnClickListener(clickListener);
    }


}
