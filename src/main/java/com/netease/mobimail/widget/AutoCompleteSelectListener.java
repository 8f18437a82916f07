/*
 * Single-method callback that receives the AutoCompleteTextView concerned as its only argument.
 */
package com.netease.mobimail.widget;

import android.widget.AutoCompleteTextView;

public interface AutoCompleteSelectListener {
	void onAutoCompleteSelected(AutoCompleteTextView view);
}
