/*
 * Shows a full-screen WebView loading the URL from the "url" intent extra with default settings,
 * so JavaScript stays disabled.
 */
package com.drasanix.eyetrainer.WebView;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
