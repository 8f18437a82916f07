/*
 * Keeps link navigation for the attachment preview inside the same web view and hides the host's
 * loading indicator when a page finishes. It also cancels loading whenever a certificate error is
 * reported.
 */
package com.netease.mobimail.adapter;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AttachWebViewClient extends WebViewClient {

    final AttachDownloadAdapter owner;

    AttachWebViewClient(AttachDownloadAdapter ownerClass) {
        owner = ownerClass;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL was handled here by loading it in place; a null
        // URL returns false and leaves it to default handling.
        boolean handled = false;
        if (url != null) {
            view.loadUrl(url);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.callback.getHost().showLoading(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // Pages with invalid certificates are not loaded
        handler.cancel();
    }
}
