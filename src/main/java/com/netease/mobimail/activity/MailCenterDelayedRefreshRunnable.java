/*
 * Deferred task that loads the inbox into the mail list, then clears the pending-refresh flag once
 * that load has been started.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;

class MailCenterDelayedRefreshRunnable implements Runnable {
	final MailCenterActivity activity;

	MailCenterDelayedRefreshRunnable(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void run() {
		activity.getMailListView().loadInbox();
		UICommand.setPendingRefresh(false);
	}
}
