/*
 * Runs once after the posted edit view: it puts the cursor at the end of a focused name field, and
 * disables Save unless the host is creating a new contact.
 */
package com.netease.mobimail.fragment;

import android.widget.EditText;

class ContactEditInitRunnable implements Runnable {
	final ContactEditFragment fragment;

	ContactEditInitRunnable(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.nameItem.getEdit().isFocused()) {
			EditText name = fragment.nameItem.getEdit();
			name.setSelection(name.getText().toString().length());
		}
		if (!fragment.activity.isNewContact()) {
			fragment.saveButton.setEnabled(false);
		}
	}
}
