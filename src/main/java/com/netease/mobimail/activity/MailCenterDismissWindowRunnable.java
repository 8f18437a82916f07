/*
 * Deferred task that dismisses a popup window, and skips the dismissal once the activity is
 * finishing.
 */
package com.netease.mobimail.activity;

import android.widget.PopupWindow;

class MailCenterDismissWindowRunnable implements Runnable {
	final PopupWindow window;
	final MailCenterActivity activity;

	MailCenterDismissWindowRunnable(MailCenterActivity mailCenterActivity,
			PopupWindow popupWindow) {
		this.activity = mailCenterActivity;
		window = popupWindow;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		window.dismiss();
	}
}
