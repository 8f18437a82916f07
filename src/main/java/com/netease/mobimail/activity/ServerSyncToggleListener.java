package com.netease.mobimail.activity;

import com.netease.mobimail.net.protocol.activesync.SyncUtils;
import com.netease.mobimail.widget.SwitchStateListener;

/**
 * PrefDeletedMailsConfigActivity's switch: whether deleting a mail here deletes it on the server too.
 */
class ServerSyncToggleListener implements SwitchStateListener {
	final PrefDeletedMailsConfigActivity activity;

	ServerSyncToggleListener(PrefDeletedMailsConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onToggle(boolean checked) {
		SyncUtils.setServerSyncEnabled(activity.account, checked);
	}
}
