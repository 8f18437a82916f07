/*
 * Wires an edit field and its clear button together through a text watcher, a focus listener and a
 * click listener that share the two views.
 */
package com.netease.mobimail.widget;

import android.widget.Button;
import android.widget.EditText;

public final class ClearButtonBinder {
	public static void bind(final EditText editText, final Button clearButton) {
		editText.addTextChangedListener(new ClearButtonWatcher(clearButton));
		editText.setOnFocusChangeListener(new ClearButtonFocusListener(clearButton, editText));
		clearButton.setOnClickListener(new ClearTextClickListener(editText));
	}
}
