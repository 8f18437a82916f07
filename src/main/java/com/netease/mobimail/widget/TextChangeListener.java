/*
 * Callback for text changes, given the field's whole current text.
 */
package com.netease.mobimail.widget;

public interface TextChangeListener {
	void onTextChange(CharSequence text);
}
