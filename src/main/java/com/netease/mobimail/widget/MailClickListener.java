/*
 * On a click, shows the caret in the container's input field and reports the click as gained focus
 * to the container's focus listener, if one is set.
 */
package com.netease.mobimail.widget;

import android.view.View;

class MailClickListener implements View.OnClickListener {
	final MailAddressViewContainer container;

	MailClickListener(MailAddressViewContainer mailAddressViewContainer) {
		this.container = mailAddressViewContainer;
	}

	@Override
	public void onClick(View v) {
		container.inputField.setCursorVisible(true);
		if (container.focusListener != null) {
			container.focusListener.onFocusChange(v, true);
		}
	}
}
