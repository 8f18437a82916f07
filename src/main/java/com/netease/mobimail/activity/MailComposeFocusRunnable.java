/*
 * Deferred task that shows the soft keyboard for the compose body editor when it runs.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.util.UiUtils;

class MailComposeFocusRunnable implements Runnable {
	final MailComposeActivity activity;

	MailComposeFocusRunnable(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void run() {
		UiUtils.showSoftKeyboard(activity,
				activity.contentEdit);
	}
}
