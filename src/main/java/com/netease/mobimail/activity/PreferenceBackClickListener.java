/*
 * Back button on the preferences screen that goes through the activity's normal back handling.
 */
package com.netease.mobimail.activity;

import android.view.View;

class PreferenceBackClickListener implements View.OnClickListener {
	final MailPreferenceExActivity activity;

	PreferenceBackClickListener(MailPreferenceExActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		activity.onBackPressed();
	}
}
