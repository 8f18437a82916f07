package com.netease.mobimail.activity;

import android.widget.AutoCompleteTextView;

import com.netease.mobimail.widget.AutoCompleteChosenListener;

class MailComposeAutoCompleteListener implements AutoCompleteChosenListener {
	final MailComposeActivity activity;

	MailComposeAutoCompleteListener(MailComposeActivity mailComposeActivity) {
		this.activity = mailComposeActivity;
	}

	@Override
	public void onAutoCompleteChosen(AutoCompleteTextView view) {
		// The chosen view is ignored; the focused address input is scrolled into view.
		activity.scrollToFocusedAddress();
	}
}
