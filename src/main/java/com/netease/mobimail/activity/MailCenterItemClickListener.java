/*
 * Item click handler for the notification folder list: a tap on a row toggles that folder through
 * the adapter, which receives only the row view, not the position or id.
 */
package com.netease.mobimail.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.adapter.NotifyFolderListAdapter;

class MailCenterItemClickListener implements AdapterView.OnItemClickListener {
	final MailCenterActivity activity;
	final NotifyFolderListAdapter adapter;

	MailCenterItemClickListener(MailCenterActivity mailCenterActivity,
			NotifyFolderListAdapter folderListAdapter) {
		this.activity = mailCenterActivity;
		adapter = folderListAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.onFolderToggled(view);
	}
}
