/*
 * Deferred task that requests focus for the view it was built with when it runs.
 */
package com.netease.mobimail.activity;

import android.view.View;

class MailComposeFocusRequestRunnable implements Runnable {
	final View view;
	final MailComposeActivity activity;

	MailComposeFocusRequestRunnable(MailComposeActivity mailComposeActivity,
			View view) {
		this.activity = mailComposeActivity;
		this.view = view;
	}

	@Override
	public void run() {
		view.requestFocus();
	}
}
