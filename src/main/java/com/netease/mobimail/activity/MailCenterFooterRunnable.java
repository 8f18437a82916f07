/*
 * Deferred task, posted 500 ms after a list drag ends, that refreshes the state of the mail list
 * footer.
 */
package com.netease.mobimail.activity;

class MailCenterFooterRunnable implements Runnable {
	final MailCenterTouchCallback callback;

	MailCenterFooterRunnable(MailCenterTouchCallback mailCenterTouchCallback) {
		this.callback = mailCenterTouchCallback;
	}

	@Override
	public void run() {
		callback.activity.getMailListView().getFooterManager().refreshState();
	}
}
