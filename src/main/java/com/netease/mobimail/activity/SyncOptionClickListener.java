package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.widget.PrefSwitchItem;

/**
 * A click on a sync range row of PrefAutoSyncMailActivity (outside its switch) chooses that range,
 * unless it is the chosen one already.
 */
class SyncOptionClickListener implements View.OnClickListener {
	final PrefAutoSyncMailActivity activity;
	final PrefSwitchItem item;

	SyncOptionClickListener(PrefAutoSyncMailActivity activity, PrefSwitchItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (!item.getSwitchState()) {
			item.setSwitchState(true);
			int index = activity.optionItems.indexOf(item);
			activity.selectOption(index, SyncUtils.getSyncOptions().get(index));
		}
	}
}
