/*
 * Closes the contact edit screen by finishing its host activity with the UI command's transition
 * whenever back is tapped.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class BackClickListener implements View.OnClickListener {
	final ContactEditFragment fragment;

	BackClickListener(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		UICommand.finishWithTransition(fragment.getActivity());
	}
}
