/*
 * Watches key presses on the address input and returns false every time, so the field still
 * handles each key itself.
 */
package com.netease.mobimail.widget;

import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;

class MailKeyListener implements View.OnKeyListener {
	final MailAddressViewContainer container;

	MailKeyListener(MailAddressViewContainer mailAddressViewContainer) {
		this.container = mailAddressViewContainer;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				// this is for backspace
			case android.view.KeyEvent.KEYCODE_DEL:
				// Backspace with no input text and the caret at 0 selects the last address: with
				// three addresses it selects index 2, and with none it passes -1.
				if (!container.hasInputText()
						&& Selection.getSelectionEnd(container.inputField
								.getText()) == 0) {
					container.setViewSelected(container.addresses.size() - 1);
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
}
