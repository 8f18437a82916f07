package com.netease.mobimail.activity;

import android.view.View;

/**
 * ContactViewTabletActivity's Add button (a new contact's details): opens the edit form.
 */
class ContactViewAddListener implements View.OnClickListener {
	final ContactViewTabletActivity activity;

	ContactViewAddListener(ContactViewTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showInfo();
		activity.updateButtons();
	}
}
