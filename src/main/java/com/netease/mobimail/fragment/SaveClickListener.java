/*
 * Runs the edit fragment's save when Save is tapped, which writes the form back and switches
 * screens.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final ContactEditFragment fragment;

	SaveClickListener(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.save();
	}
}
