/*
 * Hands focus to the item's edit field when any part of the item is clicked.
 */
package com.netease.mobimail.widget;

import android.view.View;

class ContactFocusClickListener implements View.OnClickListener {
	final ContactEditItemView view;

	ContactFocusClickListener(ContactEditItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.editText.requestFocus();
	}
}
