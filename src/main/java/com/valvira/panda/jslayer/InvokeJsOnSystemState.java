/*
 * Reports Activity lifecycle steps to the page under key "systemStateChange"; each method sets the
 * state string, then sends it.
 */
package com.valvira.panda.jslayer;

import android.webkit.WebView;

public class InvokeJsOnSystemState extends InvokeJsBase {
    /**
     * Wrapped in single quotes so the page receives a JS string literal.
     */
    private String state;

    @Override
    protected String value() {
        return state;
    }

    @Override
    protected String key() {
        return "systemStateChange";
    }

    public void onCreate(WebView webView){
        state = "'onCreate'";
        // The script is formatted from state before being posted to the UI thread, so a following
        // call cannot change a message already queued.
        invokeJs(webView);
    }

    public void onResume(WebView webView){
        state = "'onResume'";
        invokeJs(webView);
    }

    public void onPause(WebView webView){
        state = "'onPause'";
        invokeJs(webView);
    }

    public void onStop(WebView webView){
        state = "'onStop'";
        invokeJs(webView);
    }

    public void onDestroy(WebView webView){
        state = "'onDestroy'";
        invokeJs(webView);
    }
}
