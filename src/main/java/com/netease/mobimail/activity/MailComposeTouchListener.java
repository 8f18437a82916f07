package com.netease.mobimail.activity;

import android.view.MotionEvent;
import android.view.View;

class MailComposeTouchListener implements View.OnTouchListener {
	final MailComposeActivity activity;

	MailComposeTouchListener(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.attachContainer.getVisibility() == View.VISIBLE) {
			activity.collapseAttachments();
		}
		// Returns false so the touch still reaches the view after the attachment panel is closed.
		return false;
	}
}
