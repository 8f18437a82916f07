/*
 * Reacts to focus changes on a contact item's edit field: the divider shows focus, gaining focus
 * opens the keyboard, losing it commits input.
 */
package com.netease.mobimail.widget;

import android.view.View;

class ContactFocusChangeListener implements View.OnFocusChangeListener {
	final ContactEditItemView view;

	ContactFocusChangeListener(ContactEditItemView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		view.setDividerLine(view.editText.isFocusable() && hasFocus);
		if (hasFocus) {
			// The keyboard opens 100 ms later, and the caret moves to the end.
			view.editText.postDelayed(new ShowKeyboardTask(this), 100);
			view.editText.setSelection(view.editText.length());
		} else {
			((ContactEditView) view.editText).commitInput();
			// Scrolls back to the start once input is committed.
			view.editText.scrollTo(0, 0);
		}
	}
}
