/*
 * Calls refreshLayout on the Bcc, To and Cc address fields, in that order, so this relayout can be
 * posted to run later.
 */
package com.netease.mobimail.activity;

class ResetPanelsRunnable implements Runnable {
    final MailComposeActivity activity;

    ResetPanelsRunnable(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bccInput.refreshLayout();
        activity.toInput.refreshLayout();
        activity.ccInput.refreshLayout();
    }
}
