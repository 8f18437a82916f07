package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.adapter.AutoRemoveSelector;
import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

/**
 * A pick in PrefDeletedMailsConfigActivity's retention list: deleted mails are removed after that
 * many days; the list closes and the page shows the choice.
 */
class AutoRemoveClickListener implements ItemClickListener {
	final PrefDeletedMailsConfigActivity activity;
	final AutoRemoveSelector selector;

	AutoRemoveClickListener(PrefDeletedMailsConfigActivity activity, AutoRemoveSelector selector) {
		this.activity = activity;
		this.selector = selector;
	}

	@Override
	public void onItemClick(View view, int position) {
		SyncUtils.setAutoRemoveDays(activity.account, selector.getDays(position));
		UiUtils.dismissDialog();
		activity.refreshSummary();
	}
}
