package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One value on the contact detail screen. A telephone value (type 1) gives its number with only
 * digits and '+' as the filtered text, for dialling and copying.
 */
public class ContactDetailView extends TextView {
	private int type = 0;

	public ContactDetailView(Context context) {
		super(context);
	}

	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
	}

	public CharSequence getFilteredText() {
		return filter(getText(), type);
	}

	static CharSequence filter(CharSequence text, int type) {
		if (type != 1) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c) || c == '+') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
