/*
 * Keeps registration navigation inside RegisterActivity's WebView: any non-null URL is loaded in
 * the same view and reported as handled, while a null URL falls back to default handling. Any SSL
 * error cancels the load instead of proceeding.
 */
package com.netease.mobimail.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RegisterWebViewClient extends WebViewClient {
    final RegisterActivity activity;

    RegisterWebViewClient(RegisterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        if(url != null) {
            view.loadUrl(url);
            result = true;
        }

        return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler h, SslError e) {
        h.cancel();
    }
}
