/*
 * Forwards the list's item clicks to the dialog's itemListener, dropping the parent and the id;
 * itemListener must be set, because it is called without a check.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	final AlertWindowDialog dialog;

	ListItemClickListener(AlertWindowDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dialog.itemListener.onItemClick(view, position);
	}
}
