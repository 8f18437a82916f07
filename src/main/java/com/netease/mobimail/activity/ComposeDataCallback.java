/*
 * Picker callback that keeps the mail center's list in step with picker events: a preview can mark
 * a mail to be received first, and a result reloads the list only while the activity is active and
 * showing it.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.listener.PickerCallback;

class ComposeDataCallback implements PickerCallback {
	final MailCenterFilterCallback compose;

	ComposeDataCallback(MailCenterFilterCallback mailCenterHolder) {
		this.compose = mailCenterHolder;
	}

	@Override
	public void onPreview(Object obj) {
		Object objArr[] = (Object[]) obj;
		int type = 0;
		try {
			// An empty array, or a first element that is not an Integer, ends the preview with no
			// effect.
			type = (Integer) objArr[0];
		} catch (Exception e) {
			return;
		}
		switch (type) {
		case 4098:
			long mailID = (Long) objArr[1];
			compose.activity.getMailListView().setRecvFirst(mailID);
			break;
		}
	}

	@Override
	public void onResult(int unused, Object obj) {
		if (compose.activity.paused||!compose.activity.isListViewShown())
			return;
		compose.activity.listFragment.reloadList();
	}

	@Override
	public void onCancel() {

	}
}
