package com.netease.mobimail.activity;

import android.view.View;

/**
 * ContactViewTabletActivity's Cancel button in the edit form: back to the details, nothing saved.
 */
class ContactViewCancelListener implements View.OnClickListener {
	final ContactViewTabletActivity activity;

	ContactViewCancelListener(ContactViewTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showContactInfo();
		activity.updateButtons();
	}
}
