/*
 * Countdown timer that animates the web view's vertical scroll from a start offset to an end
 * offset. At the end it either lands on the end offset or posts a ScrollEndRunnable to settle on
 * the attachment area.
 */
package com.netease.mobimail.fragment;

import android.os.CountDownTimer;

class ScrollAnimationTimer extends CountDownTimer {
    final MailReadFragment fragment;
    final int startScroll;
    final int endScroll;
    final boolean scrollBack;

    ScrollAnimationTimer(MailReadFragment fragment, long millisInFuture, long countDownInterval, int start, int end, boolean back) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.startScroll = start;
        this.endScroll = end;
        this.scrollBack = back;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Progress assumes a 200 ms total: with start 0, end 400 and 150 ms left, delta is
        // 400*50/200 = 100, so the scroll goes to 100.
        int delta = (endScroll - startScroll) * (int) (200 - millisUntilFinished)/200;
        int scroll = startScroll + delta;
        if (scroll > endScroll) {
            fragment.webView.scrollTo(0, endScroll);
            cancel();
        }
        else {
            fragment.webView.scrollTo(0, scroll);
        }
    }

    @Override
    public void onFinish() {
        if (!scrollBack) {
            fragment.webView.scrollTo(0, endScroll);
            // Clearing scrollTimer lets AttachBadgeUpdater toggle the button again.
            fragment.scrollTimer = null;
        }
        else {
            fragment.getView().postDelayed(new ScrollEndRunnable(this), 50L);
        }
    }
}
