package com.netease.mobimail.activity;

import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.PickerCallback;

class MailComposeLoadCallback implements PickerCallback {
	final MailComposeActivity activity;

	MailComposeLoadCallback(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onPreview(Object obj) {
	}

	@Override
	public void onResult(int resultCode, Object result) {
		if (activity.isFinishing())
			return;
		// Only result code 0 with a MailMessage is handled; anything else is dropped.
		if (resultCode == 0 && result instanceof MailMessage) {
			activity.sourceMail = (MailMessage) result;
			// The quoted body is loaded into the web view unless the original was hidden.
			if (!activity.originalHidden) {
				activity.loadWebContent();
			}
			if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)
					|| "com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(activity.action)) {
				// For draft or sent edits, attachments are added only when the mail has some (hidden
				// holds hasAttach).
				if (activity.sourceMail.isHidden()) {
					MailComposeActivity.access$9300(activity, activity.sourceMail);
				}
			} else if ("com.netease.mobimail.intent.action.FORWARD".equals(activity.action)) {
				// With forward_attach set, attachments are forwarded. Otherwise the waiting state set
				// for the forward load is cleared.
				if (activity.getIntent()
						.getBooleanExtra("forward_attach", false)) {
					activity.forwardAttachments();
				} else {
					MailComposeActivity.access$10600(activity, false);
				}
			} else if ("com.netease.mobimail.intent.action.EDIT_SENDING".equals(activity.action)) {
				activity.loadForwardAttachments();
			}
		}
	}

	@Override
	public void onCancel() {
	}
}
