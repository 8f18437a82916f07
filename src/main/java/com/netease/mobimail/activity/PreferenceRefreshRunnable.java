/*
 * Queued task that reapplies the preferences screen's content margins.
 */
package com.netease.mobimail.activity;

class PreferenceRefreshRunnable implements Runnable {
	final MailPreferenceExActivity activity;

	PreferenceRefreshRunnable(MailPreferenceExActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
		activity.applyContentMargins();
	}
}
