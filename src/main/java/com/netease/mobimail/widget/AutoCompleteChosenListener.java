/*
 * Single-method callback that is handed the AutoCompleteTextView it is notified about.
 */
package com.netease.mobimail.widget;

import android.widget.AutoCompleteTextView;

public interface AutoCompleteChosenListener {
	void onAutoCompleteChosen(AutoCompleteTextView view);
}
