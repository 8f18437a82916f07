package com.netease.mobimail.activity;

import android.view.View;

/**
 * ContactViewTabletActivity's Edit button: opens the edit form for the contact shown.
 */
class ContactViewEditListener implements View.OnClickListener {
	final ContactViewTabletActivity activity;

	ContactViewEditListener(ContactViewTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showInfo();
		activity.updateButtons();
	}
}
