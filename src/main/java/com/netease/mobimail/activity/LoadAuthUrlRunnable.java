package com.netease.mobimail.activity;

/**
 * Loads the sign-in page of GmailAuthActivity with the page's language header.
 */
class LoadAuthUrlRunnable implements Runnable {
    final GmailAuthActivity activity;
    final String url;

    LoadAuthUrlRunnable(GmailAuthActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (!activity.destroyed && url != null) {
            activity.webView.loadUrl(url, activity.buildHeaders());
        }
    }
}
