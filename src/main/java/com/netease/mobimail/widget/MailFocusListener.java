/*
 * On losing focus, commits the input, adds the text left in the field as an address and empties
 * the field; the caret follows focus, and the container's listener is then told.
 */
package com.netease.mobimail.widget;

import android.view.View;

class MailFocusListener implements View.OnFocusChangeListener {
	final MailAddressViewContainer container;

	MailFocusListener(MailAddressViewContainer mailAddressViewContainer) {
		this.container = mailAddressViewContainer;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			container.commitInput();
			container.addAddress(container.inputField.getText().toString());
			container.inputField.setText("");
		}
		container.inputField.setCursorVisible(hasFocus);
		if (container.focusListener != null) {
			container.focusListener.onFocusChange(v, hasFocus);
		}
	}
}
