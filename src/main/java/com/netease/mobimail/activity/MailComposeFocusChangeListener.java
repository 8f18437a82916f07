package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class MailComposeFocusChangeListener implements View.OnFocusChangeListener {
	final MailComposeActivity activity;

	MailComposeFocusChangeListener(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (hasFocus) {
			// focusBeforeAttach is kept when the attachment panel gains focus or is being closed.
			if (id != activity.attachContainer.getId()
					&& !activity.closingAttachments) {
				activity.focusBeforeAttach = null;
			}
			// Pending keyboard-show messages (1 and 2) are dropped when a new view gains
			// focus.
			activity.handler.removeMessages(1);
			activity.handler.removeMessages(2);
			// In landscape, the cc, bcc and subject fields are scrolled into view after 100 ms.
			if ((id == R.id.mailcompose_cc || id == R.id.mailcompose_bcc || id == R.id.mailcompose_subject_textedit)
					&& UiUtils.isLandscape(activity)) {
				MailComposeActivity.access$5400(activity, v, false, 100L);
			}
			// Recipient fields close the attachment panel.
			if (id == R.id.mailcompose_to || id == R.id.mailcompose_cc
					|| id == R.id.mailcompose_bcc) {
				if (activity.attachContainer.getVisibility() == View.VISIBLE) {
					activity.collapseAttachments();
				}
			}
		} else if (id == activity.scrollView.getId()) {
			activity.scrollView.scrollTo(0, 0);
		}
	}
}
