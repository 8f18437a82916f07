/*
 * Reacts to confirmed single taps from the webGestureDetector that ComposeTouchListener feeds. The
 * web view call needs both the edit-draft action and a hidden waitingText, and every single tap is
 * reported as handled.
 */
package com.netease.mobimail.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MailComposeActivity activity;

    SingleTapGestureListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // when editing a draft, ask the web view for its current text
        if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)
                && activity.waitingText.getVisibility() != View.VISIBLE) {
            activity.originalWebView.loadUrl("javascript:getText()");
        }
        return true;
    }
}
