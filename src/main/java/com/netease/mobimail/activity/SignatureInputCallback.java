package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.ResultCallback;

/**
 * Save in PrefAccountActivity's signature dialog: the text becomes the account's phone signature
 * (stored as PrefSignatureFragment stores it) and the row shows it.
 */
class SignatureInputCallback implements ResultCallback {
	final PrefAccountActivity activity;

	SignatureInputCallback(PrefAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(Object text) {
		activity.account.setLocalSignature((String) text);
		UICommand.deleteAccountCleanup(activity.account);
		activity.signatureItem.setItemSubTitle((String) text);
	}
}
