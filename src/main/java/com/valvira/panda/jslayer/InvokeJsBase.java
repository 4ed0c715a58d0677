/*
 * Sends a key and value to the page by loading a javascript: URL that calls
 * android.nativeCallback, with subclasses supplying both parts.
 */
package com.valvira.panda.jslayer;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

/**
 * 抽象类 js的调用
 */
public abstract class InvokeJsBase {
    private final static String callbackFormat = "javascript:android.nativeCallback(\"%s\", %s)";
    protected abstract String key();

    protected abstract String value();

    public void invokeJs(final WebView webView){
        // key() goes inside double quotes but value() is inserted raw, so it must be a valid JS
        // expression; e.g. key "systemStateChange" and value "'onResume'" give
        // javascript:android.nativeCallback("systemStateChange", 'onResume').
        final String js = String.format(callbackFormat, key(), value());
        Log.d("lib_jslayer", "invokeJs: " + js);
        // loadUrl has to run on the UI thread; the cast requires that the WebView was built with
        // an Activity context.
        Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
