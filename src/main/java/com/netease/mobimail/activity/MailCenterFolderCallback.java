/*
 * Network listener that hands each new network state to the mail list as a sync request.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.receiver.NetworkListener;

class MailCenterFolderCallback implements NetworkListener {
	final MailCenterActivity activity;

	MailCenterFolderCallback(MailCenterActivity mailCenterActivity) {
		this.activity = mailCenterActivity;
	}

	@Override
	public void onNetworkChanged(int state) {
		activity.getMailListView().requestSync(state);
	}
}
