/*
 * Passes a row's delete request to the edit fragment, which removes the row and rechecks Save.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.widget.ContactRemoveListener;

class DeleteClickListener implements ContactRemoveListener {
	final ContactEditFragment fragment;

	DeleteClickListener(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRemove(View v) {
		fragment.removeItem(v);
	}
}
