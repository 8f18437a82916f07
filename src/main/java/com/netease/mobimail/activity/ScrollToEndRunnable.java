/*
 * Scrolls the attachment scroll view horizontally by the attachment grid's width, toward the end
 * of the grid, with the vertical position at 0.
 */
package com.netease.mobimail.activity;

class ScrollToEndRunnable implements Runnable {
    final MailComposeActivity activity;

    ScrollToEndRunnable(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.attachScrollView.scrollTo(activity.attachGrid.getWidth(), 0);
    }
}
