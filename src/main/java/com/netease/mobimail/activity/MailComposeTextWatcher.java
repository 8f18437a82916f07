/*
 * Text watcher that marks the draft as needing a save as soon as any text changes; it only ever
 * sets the flag, which other code clears, and its before and after hooks do nothing.
 */
package com.netease.mobimail.activity;

import android.text.Editable;
import android.text.TextWatcher;

class MailComposeTextWatcher implements TextWatcher {
	final MailComposeActivity activity;

	MailComposeTextWatcher(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!activity.draftNeedsSaving) {
			activity.draftNeedsSaving = true;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
