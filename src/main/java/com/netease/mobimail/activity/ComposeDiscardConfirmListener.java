/*
 * Confirms discarding the compose draft. It clears draftNeedsSaving so the draft is not saved,
 * then finishes with the transition.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class ComposeDiscardConfirmListener implements DialogButtonListener {
	final MailComposeActivity activity;

	ComposeDiscardConfirmListener(MailComposeActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.draftNeedsSaving = false;
		UICommand.finishWithTransition(activity);
	}
}
