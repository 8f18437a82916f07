/*
 * Relays focus changes to the owner's focusChangeListener, reporting the owner instead of the
 * focused child, then sets addButton: visible on focus when the page size is positive; on blur
 * invisible, keeping its space, while addressContainer is visible, otherwise gone.
 */
package com.netease.mobimail.widget;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class MailComposeFocusListener implements View.OnFocusChangeListener {
	final MailComposeAddressInputView owner;
	
	MailComposeFocusListener(MailComposeAddressInputView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (this.owner.focusChangeListener != null) {
			this.owner.focusChangeListener.onFocusChange(this.owner, hasFocus);
		}
		
		if (hasFocus) {
			if (UICommand.getPageSize() > 0) {
				this.owner.addButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.owner.addressContainer.getVisibility() == View.VISIBLE) {
				owner.addButton.setVisibility(View.INVISIBLE);
			} else {
				this.owner.addButton.setVisibility(View.GONE);
			}
		}
	}
}
