/*
 * Shows or hides the clear button as the field gains or loses focus.
 */
package com.netease.mobimail.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class ClearButtonFocusListener implements View.OnFocusChangeListener {
	final Button clearButton;
	final EditText editText;

	ClearButtonFocusListener(Button clearButton, EditText editText) {
		this.clearButton = clearButton;
		this.editText = editText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (clearButton.getVisibility() == View.VISIBLE) {
				clearButton.setVisibility(View.INVISIBLE);
			}
			// After focus is lost, ScrollResetTask scrolls the field back to its start 100 ms
			// later, reading editText from this listener.
			editText.postDelayed(new ScrollResetTask(this), 100);
		} else if (!TextUtils.isEmpty(editText.getText().toString())) {
			// On gaining focus the button reappears only when the field holds text, so an empty
			// field keeps it hidden.
			if (clearButton.getVisibility() == View.INVISIBLE) {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
