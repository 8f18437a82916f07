/*
 * Wraps activity.refreshSendState in a Runnable so the refresh can be posted to run later.
 */
package com.netease.mobimail.activity;

class ComposeRefreshRunnable implements Runnable {
    final MailComposeActivity activity;

    ComposeRefreshRunnable(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshSendState();
    }
}
