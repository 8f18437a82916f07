/*
 * Click handler that closes the add-account screen: it hides the soft keyboard bound to the main
 * login view first, then finishes the activity with its transition.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;

class AddAccountFirstClickListener implements View.OnClickListener {
	final AddAccountActivity activity;

	AddAccountFirstClickListener(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}

	@Override
	public void onClick(View v) {
		UiUtils.hideSoftKeyboard(activity, activity.mainLogin);
		UICommand.finishWithTransition(activity);
	}
}
