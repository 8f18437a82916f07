/*
 * Finishes a scroll-back by placing the attachment view's bottom 5 pixels above the bottom of the
 * available height, then clears scrollTimer.
 */
package com.netease.mobimail.fragment;

class ScrollEndRunnable implements Runnable {
    final ScrollAnimationTimer timer;

    ScrollEndRunnable(ScrollAnimationTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        int scroll = timer.fragment.attachmentView.getBottom() - timer.fragment.getAvailableHeight() + 5;
        timer.fragment.webView.scrollTo(0, scroll);
        timer.fragment.scrollTimer = null;
    }
}
