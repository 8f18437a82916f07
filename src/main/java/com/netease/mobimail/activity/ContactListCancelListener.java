package com.netease.mobimail.activity;

import android.view.View;

/**
 * ContactListTabletActivity's Cancel button: closes the picker without a result.
 */
class ContactListCancelListener implements View.OnClickListener {
	final ContactListTabletActivity activity;

	ContactListCancelListener(ContactListTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refresh();
	}
}
