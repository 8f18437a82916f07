/*
 * Picker callback that reacts only to a result, by turning the mail list's sync dialog on;
 * previews and cancels do nothing, and the result values are ignored.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.listener.PickerCallback;

class MailCenterSyncFinishCallback implements PickerCallback {
	final MailCenterActivity activity;

	MailCenterSyncFinishCallback(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void onPreview(Object unused) {
	}

	@Override
	public void onResult(int unused, Object unused2) {
		activity.getMailListView().toggleSyncDialog(true);
	}

	@Override
	public void onCancel() {
	}
}
