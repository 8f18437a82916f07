/*
 * Confirms leaving the compose screen. It clears draftNeedsSaving before dismissing the dialog and
 * finishing, so no draft save is pending.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class ComposeExitConfirmListener implements DialogButtonListener {
	final MailComposeActivity activity;

	ComposeExitConfirmListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onButtonClick(DialogInterface dialog, int which) {
		activity.draftNeedsSaving = false;
		dialog.dismiss();
		UICommand.finishWithTransition(activity);
	}
}
