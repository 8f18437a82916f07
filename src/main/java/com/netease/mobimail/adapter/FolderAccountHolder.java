/*
 * Per-row cache of the account list's views plus the account currently bound to the row, which the
 * click path reads when tapped.
 */
package com.netease.mobimail.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobimail.db.entity.MailAccount;

/**
 * 帐号列表View.Holder，缓存fetch的View对象
 */
class FolderAccountHolder {
	
	final FolderAccountAdapter adapter;
	
	FolderAccountHolder(FolderAccountAdapter adapter) {
		this.adapter = adapter;
	}

	ImageView icon;
	TextView nameView;
	TextView countView;
	MailAccount account;
}
