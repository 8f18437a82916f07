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
			// lastFocusedView is kept when the format bar gains focus or clearing is blocked.
			if (id != activity.formatBar.getId()
					&& !activity.focusClearBlocked) {
				activity.lastFocusedView = null;
			}
			// Pending keyboard-show and suggestion-hide messages are dropped when a new view gains
			// focus.
			activity.handler.removeMessages(1);
			activity.handler.removeMessages(2);
			// In landscape, the cc, bcc and subject fields are scrolled into view after 100 ms.
			if ((id == R.id.mailcompose_cc || id == R.id.mailcompose_bcc || id == R.id.mailcompose_subject_textedit)
					&& UiUtils.isLandscape(activity)) {
				activity.scrollToFocusedView(v, false, 100L);
			}
			// Recipient fields turn recipient mode off and show the recipient panel. Only the To
			// field shows the action bar.
			if (id == R.id.mailcompose_to || id == R.id.mailcompose_cc
					|| id == R.id.mailcompose_bcc) {
				activity.addressHelper.setRecipientMode(false);
				activity.recipientsView.setRecipientMode(false);
				activity.ccHelper.setRecipientMode(false);
				activity.showRecipientPanel();
				if (activity.formatBar.getVisibility() == View.VISIBLE) {
					activity.hideFormatBar();
				}
				if (id == R.id.mailcompose_to) {
					activity.showActionBar();
				}
			} else {
				activity.addressHelper.setRecipientMode(true);
				activity.recipientsView.setRecipientMode(true);
				activity.ccHelper.setRecipientMode(true);
				activity.showActionBar();
			}
		} else if (id == activity.scrollView.getId()) {
			activity.scrollView.scrollTo(0, 0);
		}
	}
}
