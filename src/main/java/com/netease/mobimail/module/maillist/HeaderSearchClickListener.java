/*
 * Opens the mail list's search mode when the list header's search strip is tapped.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;

class HeaderSearchClickListener implements View.OnClickListener {

	final ListHeaderManager owner;

	HeaderSearchClickListener(ListHeaderManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.listView.enterSearchMode();
	}
}
