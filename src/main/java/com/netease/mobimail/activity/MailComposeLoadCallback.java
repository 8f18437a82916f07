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
			activity.draft = (MailMessage) result;
			// initFromMessage runs only if the screen is not yet initialized.
			if (!activity.initialized) {
				activity.initFromMessage();
			}
			if ("com.netease.mobimail.intent.action.EDIT_DRAFT".equals(activity.action)
					|| "com.netease.mobimail.intent.action.ACTION_EDIT_SENT".equals(activity.action)) {
				// For draft or sent edits, the draft is applied only when it is hidden.
				if (activity.draft.isHidden()) {
					activity.applyDraft(activity.draft);
				}
			} else if ("com.netease.mobimail.intent.action.FORWARD".equals(activity.action)) {
				// With forward_attach set, attachments are forwarded. Otherwise the body is loaded
				// with false.
				if (activity.getIntent()
						.getBooleanExtra("forward_attach", false)) {
					activity.forwardAttachments();
				} else {
					activity.loadForwardBody(false);
				}
			} else if ("com.netease.mobimail.intent.action.EDIT_SENDING".equals(activity.action)) {
				activity.resumeSending();
			}
		}
	}

	@Override
	public void onCancel() {
	}
}
