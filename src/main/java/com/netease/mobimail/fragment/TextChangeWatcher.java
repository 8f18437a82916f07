/*
 * Keeps Save's enabled state in step with typing in any row. Non-blank text enables it. Blanking a
 * field while Save is enabled rechecks the whole form and disables Save only if every field is
 * then empty.
 */
package com.netease.mobimail.fragment;

import android.text.TextUtils;

import com.netease.mobimail.widget.TextChangeListener;

class TextChangeWatcher implements TextChangeListener {
	final ContactEditFragment fragment;

	TextChangeWatcher(ContactEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChange(CharSequence text) {
		if (!fragment.saveButton.isEnabled()) {
			// Whitespace-only text counts as blank in both checks.
			if (!TextUtils.isEmpty(text.toString().trim())) {
				fragment.saveButton.setEnabled(true);
			}
		} else {
			if (TextUtils.isEmpty(text.toString().trim())) {
				fragment.saveButton
						.setEnabled(fragment.isContactEmpty() ? false : true);
			}
		}
	}
}
