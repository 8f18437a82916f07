/*
 * Touch listener for the web view that tracks touchHandled, refreshes the layout on finger-up for
 * hidden mails with attachments, and passes every event to the gesture detector without consuming
 * it.
 */
package com.netease.mobimail.fragment;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final MailReadFragment fragment;

    ScrollTouchListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A fling only counts when the page has no horizontal scroll, so panning a wide
                // mail is not read as a close.
                fragment.touchHandled = (fragment.webView.getScrollX() == 0);
                break;
            case MotionEvent.ACTION_UP:
                if (fragment.mailMessage != null && fragment.mailMessage.isHidden() && fragment.countDownloadedAttachments() > 0) {
                    fragment.refreshWebViewLayout();
                }
                break;
            case MotionEvent.ACTION_POINTER_1_DOWN:
                fragment.touchHandled = false;
                break;
            default:
                break;
        }
        fragment.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event for the web view to handle.
        return false;
    }
}
