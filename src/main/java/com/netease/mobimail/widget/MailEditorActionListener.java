/*
 * Passes editor actions from the input field to the container's editorActionListener and returns
 * its answer; with no listener it returns false, so the action is not consumed.
 */
package com.netease.mobimail.widget;

import android.view.KeyEvent;
import android.widget.TextView;

class MailEditorActionListener implements TextView.OnEditorActionListener {
	final MailAddressViewContainer container;

	MailEditorActionListener(MailAddressViewContainer mailAddressViewContainer) {
		this.container = mailAddressViewContainer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return container.editorActionListener != null ? container.editorActionListener
				.onEditorAction(v, actionId, event) : false;
	}
}
