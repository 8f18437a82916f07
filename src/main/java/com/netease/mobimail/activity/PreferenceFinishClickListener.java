/*
 * Finish button on the preferences screen. It forwards to the fragment at currentIndex; an empty
 * slot makes the click do nothing.
 */
package com.netease.mobimail.activity;

import android.view.View;

class PreferenceFinishClickListener implements View.OnClickListener {
	final MailPreferenceExActivity activity;

	PreferenceFinishClickListener(MailPreferenceExActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		if (activity.fragments[activity.currentIndex] != null) {
			activity.fragments[activity.currentIndex].onFinishClicked();
		}
	}
}
