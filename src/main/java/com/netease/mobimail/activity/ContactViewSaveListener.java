package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.fragment.ContactEditFragment;

/**
 * ContactViewTabletActivity's Save button in the edit form: the form saves the contact and goes
 * back to the details.
 */
class ContactViewSaveListener implements View.OnClickListener {
	final ContactViewTabletActivity activity;

	ContactViewSaveListener(ContactViewTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ContactEditFragment) activity.editFragment).save();
		activity.updateButtons();
	}
}
