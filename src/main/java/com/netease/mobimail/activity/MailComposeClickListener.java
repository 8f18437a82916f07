package com.netease.mobimail.activity;

import android.view.View;

class MailComposeClickListener implements View.OnClickListener {
	final MailComposeActivity activity;

	MailComposeClickListener(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onClick(View v) {
		// A click only closes the attachment panel, and only if it is visible.
		if (activity.attachContainer.getVisibility() == View.VISIBLE) {
			activity.collapseAttachments();
		}
	}
}
