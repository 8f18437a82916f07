/*
 * Called when the compose context menu is hidden; it clears foldCancelled, which
 * ComposeContextMenuListener sets when the menu opens.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.widget.ClickCallback;

class ComposeContextMenuHideListener implements ClickCallback {
	final MailComposeActivity activity;

	ComposeContextMenuHideListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick() {
		activity.foldCancelled = false;
	}
}
