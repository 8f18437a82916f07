package com.netease.mobimail.activity;

/**
 * Refreshes all three recipient inputs together, Bcc first.
 */
class ResetPanelsRunnable implements Runnable {
    final MailComposeActivity activity;

    ResetPanelsRunnable(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bccInput.refresh();
        activity.toInput.refresh();
        activity.ccInput.refresh();
    }
}
