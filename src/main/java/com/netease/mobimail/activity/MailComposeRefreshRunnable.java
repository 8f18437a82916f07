package com.netease.mobimail.activity;

class MailComposeRefreshRunnable implements Runnable {
	final MailComposeLayoutRunnable layoutRunnable;

	MailComposeRefreshRunnable(MailComposeLayoutRunnable layoutRunnable) {
		this.layoutRunnable = layoutRunnable;
	}

	@Override
	public void run() {
		// Posted with a 300 ms delay by MailComposeLayoutRunnable: the recipients' suggestion lists close.
		layoutRunnable.activity.toInput.hideSuggestions();
		layoutRunnable.activity.ccInput.hideSuggestions();
		layoutRunnable.activity.bccInput.hideSuggestions();
	}
}
