/*
 * Sets the compose activity's foldCancelled flag whenever a context menu is built for a view.
 * ComposeContextMenuHideListener clears the flag again.
 */
package com.netease.mobimail.activity;

import android.view.ContextMenu;
import android.view.View;

class ComposeContextMenuListener implements View.OnCreateContextMenuListener {
	final MailComposeActivity activity;

	ComposeContextMenuListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		activity.foldCancelled = true;
	}

}
