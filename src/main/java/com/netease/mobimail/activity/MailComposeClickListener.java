package com.netease.mobimail.activity;

import android.view.View;

class MailComposeClickListener implements View.OnClickListener {
	final MailComposeActivity activity;

	MailComposeClickListener(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onClick(View v) {
		// A click only hides the format bar, and only if it is visible.
		if (activity.formatBar.getVisibility() == View.VISIBLE) {
			activity.hideFormatBar();
		}
	}
}
