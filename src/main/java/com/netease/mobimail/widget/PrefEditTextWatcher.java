/*
 * Calls the item's changeListener once per text change, from onTextChanged; nothing happens when
 * no listener is set, and the before and after callbacks are empty.
 */
package com.netease.mobimail.widget;

import android.text.Editable;
import android.text.TextWatcher;

class PrefEditTextWatcher implements TextWatcher {
	final PrefEditItem item;
	
	PrefEditTextWatcher(PrefEditItem item) {
		this.item = item;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (this.item.changeListener != null) {
			this.item.changeListener.onChange();
		}	
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
