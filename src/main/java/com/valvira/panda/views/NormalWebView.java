package com.valvira.panda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The game page's WebView: JavaScript for the page and its `client` bridge, DOM storage, file
 * access for the file:// game urls, and pages kept inside the view.
 */
public class NormalWebView extends WebView {
    public NormalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        setWebViewClient(new WebViewClient());
    }
}
