/*
 * Lock result listener that asks the read fragment to reload its current mail when the read view
 * is shown and a read fragment exists; the request, result code and data are not inspected.
 */
package com.netease.mobimail.activity;

import android.content.Intent;

import com.netease.mobimail.module.lock.LockResultListener;

class MailCenterLockResultListener implements LockResultListener {
	final MailCenterActivity activity;

	MailCenterLockResultListener(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void onLockResult(int request, int result, Intent data) {
		if (activity.isReadViewShown()
				&& activity.getReadFragment() != null) {
			activity.getReadFragment().reloadIfCurrent(activity.getReadFragment().getMailId());
		}
	}
}
