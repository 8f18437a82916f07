package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of a contact edit row. A phone field (edit type 1) keeps only digits and '+' in its
 * filtered text; other fields keep their text as typed.
 */
public class ContactEditView extends EditText {
	private int editType = 0;

	public ContactEditView(Context context) {
		super(context);
	}

	public ContactEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	public CharSequence getFilteredText() {
		return ContactDetailView.filter(getText(), editType);
	}

	/**
	 * Replaces the typed text with its filtered form, e.g. "138-1234 5678" becomes "13812345678".
	 */
	public void commitInput() {
		CharSequence filtered = getFilteredText();
		if (!filtered.toString().equals(getText().toString())) {
			setText(filtered);
		}
	}
}
