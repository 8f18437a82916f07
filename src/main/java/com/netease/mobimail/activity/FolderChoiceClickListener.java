package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.adapter.FolderListAdapter;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

/**
 * A pick in PrefFolderConfigActivity's drafts or trash folder list: that folder becomes the box,
 * the list closes and the page shows the new folder names.
 */
class FolderChoiceClickListener implements ItemClickListener {
	final PrefFolderConfigActivity activity;
	final FolderListAdapter selector;

	FolderChoiceClickListener(PrefFolderConfigActivity activity, FolderListAdapter selector) {
		this.activity = activity;
		this.selector = selector;
	}

	@Override
	public void onItemClick(View view, int position) {
		selector.applyFolderChoice(position);
		UiUtils.dismissDialog();
		activity.refreshSummaries();
	}
}
