/*
 * Passes each text change of a contact item, as the field's whole current text, to the item's text
 * change listener if one is set.
 */
package com.netease.mobimail.widget;

import android.text.Editable;
import android.text.TextWatcher;

class ContactTextWatcher implements TextWatcher {
	final ContactEditItemView view;

	ContactTextWatcher(ContactEditItemView contactEditItemView) {
		this.view = contactEditItemView;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (view.textChangeListener != null) {
			view.textChangeListener.onTextChange(s);
		}
	}

	/**
	 * Only onTextChanged is forwarded; TextWatcher requires the other two callbacks, which are
	 * left empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
