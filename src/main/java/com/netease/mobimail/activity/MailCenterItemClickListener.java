package com.netease.mobimail.activity;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.adapter.FolderListAdapter2;

class MailCenterItemClickListener implements AdapterView.OnItemClickListener {
	final MailCenterActivity activity;
	final FolderListAdapter2 adapter;

	MailCenterItemClickListener(MailCenterActivity mailCenterActivity,
			FolderListAdapter2 folderListAdapter) {
		this.activity = mailCenterActivity;
		adapter = folderListAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the clicked row view is passed on. Position and id are ignored, so the adapter
		// works from the view alone.
		adapter.onFolderToggled(view);
	}
}
