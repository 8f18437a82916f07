package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.widget.DialogButtonListener;

/**
 * OK on PrefAutoSyncMailActivity's warning before syncing without a time limit: the unlimited
 * policy is stored; closing the dialog then shows it chosen (SyncOptionsRefreshListener).
 */
class SyncNoLimitConfirmListener implements DialogButtonListener {
	final PrefAutoSyncMailActivity activity;
	final int optionValue;

	SyncNoLimitConfirmListener(PrefAutoSyncMailActivity activity, int optionValue) {
		this.activity = activity;
		this.optionValue = optionValue;
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		SyncUtils.setSyncPolicy(activity.account, optionValue);
		dialog.dismiss();
	}
}
