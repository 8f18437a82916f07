/*
 * Dialog button handler for the compose screen that only closes the dialog, leaving activity state
 * as it is.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class ComposeCloseDialogListener implements DialogButtonListener {
	final MailComposeActivity activity;

	ComposeCloseDialogListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
