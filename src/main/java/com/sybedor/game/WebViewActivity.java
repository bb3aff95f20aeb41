/*
 * Full-screen WebView screen: onCreate loads the URL passed in the intent, and back steps through
 * the page history before it closes.
 */
package com.sybedor.game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra, such as the privacy terms; links open in the same view, and back
 * goes back a page before it closes the screen.
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // Without any WebViewClient, WebView hands link clicks to another app; setting this plain
        // one keeps them in this view.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Only when there is no page to go back to does the activity finish as usual.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
