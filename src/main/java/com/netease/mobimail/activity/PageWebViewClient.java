package com.netease.mobimail.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of GmailSettingsActivity's page inside its web view and hides the loading
 * animation once a page has loaded.
 */
class PageWebViewClient extends WebViewClient {
    final GmailSettingsActivity activity;

    PageWebViewClient(GmailSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!activity.destroyed) {
            activity.setLoading(false);
        }
    }
}
