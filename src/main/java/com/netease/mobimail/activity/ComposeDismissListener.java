/*
 * Dialog button handler for the compose screen that only dismisses the dialog and changes no
 * activity state.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class ComposeDismissListener implements DialogButtonListener {
	final MailComposeActivity activity;

	ComposeDismissListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
