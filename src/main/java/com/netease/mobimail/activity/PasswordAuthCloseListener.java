/*
 * Close button on the password-auth screen that finishes it with the shared transition.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class PasswordAuthCloseListener implements View.OnClickListener {
	final MailPasswordAuthActivity activity;

	PasswordAuthCloseListener(MailPasswordAuthActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		UICommand.finishWithTransition(activity);
	}

}
