/*
 * Wraps activity.confirmSaveDraft in a Runnable so the call can be posted to run later.
 */
package com.netease.mobimail.activity;

class ComposeUpdateRunnable implements Runnable {
    final MailComposeActivity activity;

    ComposeUpdateRunnable(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.confirmSaveDraft();
    }
}
