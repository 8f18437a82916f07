/*
 * Callback that stores a loaded contact card on ContactViewTabletActivity and redraws its details
 * view.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.listener.ResultCallback;

/**
 * Shows the contact ContactViewTabletActivity loaded in its details view.
 */
class ContactViewResultListener implements ResultCallback {
	final ContactViewTabletActivity activity;

	ContactViewResultListener(ContactViewTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(Object obj) {
		// The load may finish after the page closes, so a finishing activity is left untouched.
		if (activity.isFinishing()) {
			return;
		}
		activity.contactDetail = (ContactCard) obj;
		activity.showContactInfo();
	}
}
