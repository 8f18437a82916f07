package com.netease.mobimail.activity;

class MailComposeLayoutRunnable implements Runnable {
	final MailComposeActivity activity;

	MailComposeLayoutRunnable(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void run() {
		activity.prepareLayout();
		// The layout is prepared before the range is set. Suggestions are hidden 300 ms later.
		activity.resizableView.setRange(activity.rangeStart,
				activity.rangeEnd);
		activity.recipientsView.postDelayed(new MailComposeRefreshRunnable(this),
				300L);
	}
}
