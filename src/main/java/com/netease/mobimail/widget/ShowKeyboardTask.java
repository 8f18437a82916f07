/*
 * Runs after a delay to open the soft keyboard for the contact item's edit field, using the item
 * view's context.
 */
package com.netease.mobimail.widget;

import com.netease.mobimail.util.UiUtils;

class ShowKeyboardTask implements Runnable {
	final ContactFocusChangeListener listener;

	ShowKeyboardTask(ContactFocusChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		UiUtils
				.showSoftKeyboard(listener.view.getContext(),
						listener.view.editText);
	}
}
