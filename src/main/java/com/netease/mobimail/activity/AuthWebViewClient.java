package com.netease.mobimail.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of GmailAuthActivity: each new address first goes to the page's redirect
 * check, which may end the page with the result; other addresses stay in the web view. A loaded
 * page takes the background image away, and a load error is shown as a sign-in error.
 */
class AuthWebViewClient extends WebViewClient {
    final GmailAuthActivity activity;

    AuthWebViewClient(GmailAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!activity.onRedirect(url)) {
            view.loadUrl(url, activity.buildHeaders());
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.postDelayedView(activity.backgroundView, 300);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!activity.destroyed) {
            activity.onAuthError(failingUrl);
        }
    }
}
