/*
 * Runnable that scrolls the web view to a left and top offset, clamping top so it never goes past
 * the end of the content.
 */
package com.netease.mobimail.fragment;

class ScrollToRunnable implements Runnable {
    final MailReadFragment fragment;
    final int top;
    final int left;

    ScrollToRunnable(MailReadFragment fragment, int top, int left) {
        this.fragment = fragment;
        this.top = top;
        this.left = left;
    }

    @Override
    public void run() {
        // Max scroll is content height minus visible height in content units; for example, content
        // 2000, available 800 and scale 2 give 1600, and a near-zero scale gives 0.
        int maxHeight = (int)(fragment.webView.getScale() > 0.001 ?
                (fragment.webView.getContentHeight() - fragment.getAvailableHeight()/fragment.webView.getScale()) : 0);
        maxHeight = maxHeight < 0 ? 0 : maxHeight;
        int finalTop = Math.min(top, maxHeight);
        fragment.webView.scrollTo(left, finalTop);
    }
}
