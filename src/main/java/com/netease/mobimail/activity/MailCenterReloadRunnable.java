/*
 * Deferred task that saves the mail center's current mailbox when it runs.
 */
package com.netease.mobimail.activity;

class MailCenterReloadRunnable implements Runnable {
	final MailCenterActivity activity;

	MailCenterReloadRunnable(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void run() {
		activity.saveCurrentMailbox();
	}
}
