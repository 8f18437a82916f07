package com.netease.mobimail.net.protocol.activesync;

import com.netease.mobimail.R;

/**
 * How far back an ActiveSync account's mails are kept in sync (the protocol's filter types), each
 * with the title the auto-sync settings page shows. getValue() is the option value that page
 * hands around: the title's string id.
 */
public enum SyncPolicy {
	oneDay(R.string.pref_auto_sync_1_day),
	threeDays(R.string.pref_auto_sync_3_days),
	oneWeek(R.string.pref_auto_sync_1_week),
	twoWeeks(R.string.pref_auto_sync_2_weeks),
	oneMonth(R.string.pref_auto_sync_1_month),
	none(R.string.pref_auto_sync_no_limit);

	private final int titleResId;

	SyncPolicy(int titleResId) {
		this.titleResId = titleResId;
	}

	public int getValue() {
		return titleResId;
	}
}
