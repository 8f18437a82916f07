package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.PrefSwitchItem;

import java.util.List;

/**
 * Cancel on, and the closing of, PrefAutoSyncMailActivity's no-limit warning: the switches show
 * the stored policy again (a cancelled choice is switched back off).
 */
class SyncOptionsRefreshListener implements DialogButtonListener, DialogInterface.OnDismissListener {
	final PrefAutoSyncMailActivity activity;

	SyncOptionsRefreshListener(PrefAutoSyncMailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		List<Integer> options = SyncUtils.getSyncOptions();
		int current = SyncUtils.getSyncPolicyResId(activity.account);
		for (int i = 0; i < activity.optionItems.size(); i++) {
			PrefSwitchItem item = (PrefSwitchItem) activity.optionItems.get(i);
			boolean chosen = options.get(i) == current;
			item.setSwitchEnable(!chosen);
			item.setSwitchState(chosen);
		}
	}
}
