package com.netease.mobimail.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the To, Cc and Bcc inputs: typing a recipient re-checks the send button and marks the
 * draft as changed.
 */
class AddressTextWatcher implements TextWatcher {
	final MailComposeActivity activity;

	AddressTextWatcher(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateSendButton();
		activity.draftNeedsSaving = true;
	}
}
