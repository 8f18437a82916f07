package com.netease.mobimail.module.web;

import android.webkit.WebView;

/**
 * Holds the web view of a third-party sign-in or settings page; release frees it when the screen
 * goes away.
 */
public class WebAuthManager {
    private WebView webView;

    public WebAuthManager(WebView webView) {
        this.webView = webView;
    }

    public void release() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
