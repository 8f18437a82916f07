package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "next" button of the registration steps. While a request runs (loading) it is disabled and
 * its label ends with "...".
 */
public class RegisterNextButton extends Button {
	private CharSequence label;

	public RegisterNextButton(Context context) {
		super(context);
	}

	public RegisterNextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButtonText(String text) {
		label = text;
		setText(text);
	}

	public void setLoading(boolean loading) {
		if (label == null) {
			label = getText();
		}
		setEnabled(!loading);
		setText(loading ? label + "..." : label);
	}
}
