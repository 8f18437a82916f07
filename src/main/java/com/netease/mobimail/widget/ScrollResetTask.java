/*
 * Runs after a delay to scroll the listener's edit field back to its start on both axes.
 */
package com.netease.mobimail.widget;

class ScrollResetTask implements Runnable {
	final ClearButtonFocusListener listener;

	ScrollResetTask(ClearButtonFocusListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.editText.scrollTo(0, 0);
	}
}
