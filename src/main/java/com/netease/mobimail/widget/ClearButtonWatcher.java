package com.netease.mobimail.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/**
 * Shows the clear button while the field holds text and hides it (INVISIBLE) when it is empty.
 * GONE is left alone, as in ClearButtonFocusListener.
 */
final class ClearButtonWatcher implements TextWatcher {
	final Button clearButton;

	ClearButtonWatcher(Button clearButton) {
		this.clearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (clearButton.getVisibility() == View.GONE) {
			return;
		}
		clearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
	}
}
