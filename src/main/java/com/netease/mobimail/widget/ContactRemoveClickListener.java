/*
 * Forwards a remove click to the item's remove listener, passing the item itself; with no listener
 * set, nothing happens.
 */
package com.netease.mobimail.widget;

import android.view.View;

class ContactRemoveClickListener implements View.OnClickListener {
	final ContactEditItemView view;

	ContactRemoveClickListener(ContactEditItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (view.removeListener != null) {
			view.removeListener.onRemove(view);
		}
	}
}
