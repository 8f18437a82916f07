package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.service.DoneCallback;
import com.netease.mobimail.util.UiUtils;

class MailCenterSyncCallback implements DoneCallback {
	final MailCenterActivity activity;

	MailCenterSyncCallback(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void onDone() {
		// After the sync, the current folder in UICommand and the list view are both set to INBOX.
		UICommand.setCurrentFolder("INBOX");
		activity.getMailListView().loadFolder("INBOX",
				"\u6536\u4ef6\u7bb1", 0, true);
		// After 50 ms the list is scrolled to its top: the large screen to the first row, the small
		// screen with the search bar just above the edge.
		if (UiUtils.isLargeScreen(activity)) {
			activity.getMailListView().postDelayedRefresh(50);
		} else {
			activity.getMailListView().postDelayedScroll(50);
		}
		// The list fragment may not exist yet.
		if (activity.listFragment != null) {
			activity.listFragment.reloadList();
		}
	}
}
