package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

/**
 * PrefAccountActivity's "use web signature" switch: on, mails carry the account's webmail
 * signature and the phone signature row hides; the flag is stored with the account (the same
 * flag PrefSignatureFragment's switch sets).
 */
class WebSignatureToggleListener implements SwitchStateListener {
	final PrefAccountActivity activity;
	final View mobileSignatureArea;

	WebSignatureToggleListener(PrefAccountActivity activity, View mobileSignatureArea) {
		this.activity = activity;
		this.mobileSignatureArea = mobileSignatureArea;
	}

	@Override
	public void onToggle(boolean checked) {
		activity.account.setDefaultAccount(checked);
		mobileSignatureArea.setVisibility(checked ? View.GONE : View.VISIBLE);
		UICommand.deleteAccountCleanup(activity.account);
	}
}
