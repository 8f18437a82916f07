/*
 * Updates the folder fragment's account name and provider icon, then switches the activity to the
 * account bound to the tapped row when the task runs.
 */
package com.netease.mobimail.adapter;

/**
 * 切换账号逻辑
 */
class FolderAccountSwitchTask implements Runnable {

	final FolderAccountClickListener listener;
	
	FolderAccountSwitchTask(FolderAccountClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.adapter.activity.getFolderFragment().setAccountName(
				listener.holder.account, 
				FolderAccountAdapter.getAccountIcon(listener.holder.account));
		// change account
		listener.adapter.activity.switchAccount(listener.holder.account);
	}
}
