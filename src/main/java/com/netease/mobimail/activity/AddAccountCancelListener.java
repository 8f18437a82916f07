/*
 * Click handler that cancels the login in progress by passing the click on to the activity's login
 * fragment.
 */
package com.netease.mobimail.activity;

import android.view.View;

class AddAccountCancelListener implements View.OnClickListener {
	final AddAccountActivity activity;

	AddAccountCancelListener(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}

	@Override
	public void onClick(View v) {
		activity.loginFragment.cancelLogin();
	}
}
