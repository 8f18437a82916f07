/*
 * Hands results from the lock flow to the preferences activity's account-result handler, passing
 * the request code, result code and intent on unchanged.
 */
package com.netease.mobimail.activity;

import android.content.Intent;

import com.netease.mobimail.module.lock.LockResultListener;

class PreferenceLockResultListener implements LockResultListener {
	final MailPreferenceExActivity activity;

	PreferenceLockResultListener(MailPreferenceExActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onLockResult(int requestCode, int resultCode, Intent data) {
		activity.handleAccountResult(requestCode, resultCode, data);
	}
}
