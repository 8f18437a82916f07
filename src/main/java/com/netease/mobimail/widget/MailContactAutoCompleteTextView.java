/*
 * AutoCompleteTextView whose showDropDown calls a pre listener, opens the list through super, then
 * calls a post listener, passing this view to each. A null listener is skipped. Each setter
 * replaces the single listener of its kind.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 书信界面中的联系人自动完成文本框
 */
public class MailContactAutoCompleteTextView extends AutoCompleteTextView {
	private AutoCompleteChosenListener showListener;
	private AutoCompleteSelectListener preShowListener;
	
	public MailContactAutoCompleteTextView(Context context) {
		super(context);
	}

	public MailContactAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MailContactAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void showDropDown() {
		if (preShowListener != null) {
			preShowListener.onAutoCompleteSelected(this);
		}
		
		super.showDropDown();
		
		if (showListener != null) {
			showListener.onAutoCompleteChosen(this);
		}
	}
	
	public void setOnShowListener(AutoCompleteChosenListener listener) {
		showListener = listener;
	}
	
	public void setOnPreShowListener(AutoCompleteSelectListener listener) {
		preShowListener = listener;
	}
}
