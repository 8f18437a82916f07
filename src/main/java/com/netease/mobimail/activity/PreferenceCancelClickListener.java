/*
 * Cancel button on the preferences screen. It forwards to the fragment at currentIndex, and does
 * nothing when that slot is null.
 */
package com.netease.mobimail.activity;

import android.view.View;

class PreferenceCancelClickListener implements View.OnClickListener {
	final MailPreferenceExActivity activity;

	PreferenceCancelClickListener(MailPreferenceExActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		if (activity.fragments[activity.currentIndex] != null) {
			activity.fragments[activity.currentIndex].onCanceled();
		}
	}
}
