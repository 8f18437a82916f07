/*
 * Empties the bound field when the clear button is clicked, whatever its focus or content.
 */
package com.netease.mobimail.widget;

import android.view.View;
import android.widget.EditText;

final class ClearTextClickListener implements View.OnClickListener {
	final EditText editText;

	ClearTextClickListener(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		editText.setText("");
	}
}
