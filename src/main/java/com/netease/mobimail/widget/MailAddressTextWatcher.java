/*
 * Forwards text changes from the container's auto-complete field to the container's own
 * textWatcher, and turns typed separators into finished addresses. When the character just before
 * the cursor is a comma, semicolon or space, the text before it goes to addAddressText and the
 * field keeps only what follows the cursor.
 */
package com.netease.mobimail.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

class MailAddressTextWatcher implements TextWatcher {
	/**
	 * Set while this watcher rewrites the field itself, so the afterTextChanged call caused by
	 * setText is skipped entirely, including the forward to textWatcher.
	 */
	private boolean suppressChange;
	final MailAddressViewContainer container;
	
	MailAddressTextWatcher(MailAddressViewContainer container) {
		this.container = container;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		this.container.beforeEdit();
		if (this.container.textWatcher != null) {
			this.container.textWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (this.container.textWatcher != null) {
			this.container.textWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!this.suppressChange) {
			int pos = Selection.getSelectionEnd(s);
			if (pos > 0) {
				// A space typed while suggestions are showing stays in the text, and textWatcher
				// is not told about it.
				if (' ' == s.charAt(pos - 1) && this.container.autoComplete.isPopupShowing()) {
					return;
				}
				if (",; ".contains(String.valueOf(s.charAt(pos - 1)))) {
					this.container.addAddressText(TextUtils.substring(s, 0, pos - 1));
					this.suppressChange = true;
					this.container.autoComplete.setText(TextUtils.substring(s, pos, s.length())); 
					this.suppressChange = false;
				}
			} else {
				// When the cursor is at the start or absent, only a semicolon at the very end of
				// the text completes an address.
				int currentIndex = s.length();
				if (currentIndex > 0 && ';' == s.charAt(currentIndex - 1)) {
					this.container.addAddressText(TextUtils.substring(s, 0, currentIndex - 1));
					this.suppressChange = true;
					this.container.autoComplete.setText("");
					this.suppressChange = false;
				}
			}
			
			if (this.container.textWatcher != null) {
				this.container.textWatcher.afterTextChanged(s);
			}
		}
	}
}
