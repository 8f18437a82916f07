/*
 * Deferred task that clears the configuration-change flag, so that MailComposeKeyboardListener
 * again reads scroll jumps as keyboard height.
 */
package com.netease.mobimail.activity;

class MailComposeResetFlagRunnable implements Runnable {
	final MailComposeActivity activity;

	MailComposeResetFlagRunnable(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void run() {
		activity.configChanging = false;
	}
}
