/*
 * Runnable that resets the zoom to 0 and refreshes the web view layout, skipping both when the web
 * view is null.
 */
package com.netease.mobimail.fragment;

class ResetScaleRunnable implements Runnable {
    final MailReadFragment fragment;
    ResetScaleRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.webView != null) {
            fragment.setZoom(0f);
            fragment.refreshWebViewLayout();
        }
    }
}
