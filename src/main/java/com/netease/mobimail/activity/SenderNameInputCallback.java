package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.ResultCallback;

/**
 * Save in PrefAccountActivity's sender name dialog (an empty name is refused by the dialog): the
 * name is stored on the account's identity, as PrefSenderFragment does for an account the
 * webmail settings service doesn't serve, and the row shows it.
 */
class SenderNameInputCallback implements ResultCallback {
	final PrefAccountActivity activity;

	SenderNameInputCallback(PrefAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(Object name) {
		activity.account.getCurrentIdentity().setDisplayName((String) name);
		UICommand.deleteAccountCleanup(activity.account);
		activity.senderNameItem.setItemSubTitle((String) name);
	}
}
