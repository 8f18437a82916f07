/*
 * A vertical LinearLayout for a block of preference rows, with a background chosen by the
 * android:clickable attribute in the layout XML. Only the attribute constructor does this; the
 * context-only constructor keeps LinearLayout's default orientation and background.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.mobimail.R;

public class PrefBlockContainer extends LinearLayout {
	
	public PrefBlockContainer(Context context) {
		super(context);
	}

	public PrefBlockContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		applyAttributes(context, attrs);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		// A missing clickable attribute counts as false and selects the plain block background.
		boolean clickable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", false);
		if (clickable)
			setBackgroundResource(R.drawable.bg_pref_block_clickable);
		else
			setBackgroundResource(R.drawable.bg_pref_block);
	}
	
}
