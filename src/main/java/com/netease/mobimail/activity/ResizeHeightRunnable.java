/*
 * Sets the scroll view's layout height to the value captured at construction. Passing the params
 * back through setLayoutParams makes the new height take effect.
 */
package com.netease.mobimail.activity;

import android.view.ViewGroup;

class ResizeHeightRunnable implements Runnable {
    final MailComposeActivity activity;
    final int height;

    ResizeHeightRunnable(MailComposeActivity activity, int height) {
        this.activity = activity;
        this.height = height;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutParams = activity.scrollView.getLayoutParams();
        layoutParams.height = height;
        activity.scrollView.setLayoutParams(layoutParams);
    }
}
