/*
 * Deferred task that optionally focuses a view and then scrolls the compose scroll view to a
 * vertical offset that the activity computes for that view. Focus is requested first so that the
 * scroll is applied last.
 */
package com.netease.mobimail.activity;

import android.view.View;

class MailComposeScrollRunnable implements Runnable {
	final View view;
	final boolean requestFocus;
	final MailComposeActivity activity;

	MailComposeScrollRunnable(MailComposeActivity mailComposeActivity,
			boolean requestFocus, View view) {
		this.activity = mailComposeActivity;
		this.requestFocus = requestFocus;
		this.view = view;
	}

	@Override
	public void run() {
		if (requestFocus)
			view.requestFocus();
		activity.scrollView.scrollTo(0, MailComposeActivity
				.access$4300(activity, view));
	}
}
