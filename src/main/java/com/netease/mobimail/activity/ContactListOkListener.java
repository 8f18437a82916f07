package com.netease.mobimail.activity;

import android.view.View;

/**
 * ContactListTabletActivity's OK button: hands the picked contacts back, as the list's own
 * confirm button does.
 */
class ContactListOkListener implements View.OnClickListener {
	final ContactListTabletActivity activity;

	ContactListOkListener(ContactListTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showMails(activity.listFragment.getResultContacts());
	}
}
