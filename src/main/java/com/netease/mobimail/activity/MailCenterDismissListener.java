/*
 * Click handler that closes the mail center's menu popup and then shows the exit confirmation; the
 * popup is dismissed through the first activity reference and the confirmation is shown for the
 * second.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class MailCenterDismissListener implements View.OnClickListener {
	final MailCenterActivity mailCenter;
	final MailCenterActivity activity;

	MailCenterDismissListener(MailCenterActivity mailCenterActivity,
			MailCenterActivity mailCenterActivity2) {
		mailCenter = mailCenterActivity;
		activity = mailCenterActivity2;
	}

	@Override
	public void onClick(View v) {
		mailCenter.menuPopup.dismiss();
		UICommand.showExitConfirm(activity);
	}
}
