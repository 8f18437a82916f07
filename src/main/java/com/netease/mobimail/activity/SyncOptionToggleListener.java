package com.netease.mobimail.activity;

import com.netease.mobimail.widget.SwitchStateListener;

/**
 * The check switch of one sync range on PrefAutoSyncMailActivity: switching it on chooses that range.
 */
class SyncOptionToggleListener implements SwitchStateListener {
	final PrefAutoSyncMailActivity activity;
	final int optionValue;
	final int index;

	SyncOptionToggleListener(PrefAutoSyncMailActivity activity, int optionValue, int index) {
		this.activity = activity;
		this.optionValue = optionValue;
		this.index = index;
	}

	@Override
	public void onToggle(boolean checked) {
		if (checked) {
			activity.selectOption(index, optionValue);
		}
	}
}
