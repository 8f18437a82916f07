/*
 * Row tap handler that posts the account switch to the UI thread's message queue instead of
 * running it inside the click callback.
 */
package com.netease.mobimail.adapter;

import android.view.View;

/**
 * 账号列表点击事件监听
 */
class FolderAccountClickListener implements View.OnClickListener {
	
	final FolderAccountAdapter adapter;
	final FolderAccountHolder holder;
	
	FolderAccountClickListener(FolderAccountAdapter adapter,
			FolderAccountHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		holder.nameView.post(new FolderAccountSwitchTask(this));
	}
}
