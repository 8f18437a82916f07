package com.netease.mobimail.activity;

class MailComposeLayoutRunnable implements Runnable {
	final MailComposeActivity activity;

	MailComposeLayoutRunnable(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void run() {
		// Lays the attachment grid out for the panel height (posted when the panel opens).
		activity.layoutAttachGrid();
		// Suggestions are hidden 300 ms later.
		activity.toInput.postDelayed(new MailComposeRefreshRunnable(this), 300L);
	}
}
