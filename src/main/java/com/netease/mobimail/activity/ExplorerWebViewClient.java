package com.netease.mobimail.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of ExplorerActivity's page in its own web view, where the script bridge stays
 * attached.
 */
class ExplorerWebViewClient extends WebViewClient {
    final ExplorerActivity activity;

    ExplorerWebViewClient(ExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.loadUrl(url);
        return true;
    }
}
