/*
 * Timer task that sends message 3 to the compose handler, so each growth step of the fold runs on
 * the handler's thread rather than the timer thread.
 */
package com.netease.mobimail.activity;

import java.util.TimerTask;

class MailComposeScrollTimerTask extends TimerTask {
	final MailComposeActivity activity;

	MailComposeScrollTimerTask(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(3);
	}
}
