/*
 * A one-image toggle: a LinearLayout whose single ImageView fills its bounds and shows the open or
 * closed drawable that matches the checked flag.
 */
package com.netease.mobimail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.mobimail.R;

/**
 * Pressing the icon flips the state and the image (SwitchClickListener), then reports the new state
 * to the listener.
 */
public class SwitchCtrl extends LinearLayout {

	ImageView icon;

	SwitchStateListener stateListener;

	boolean checked = false;

	public SwitchCtrl(Context context) {
		super(context);
		initView(context);
	}

	public SwitchCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setStateChangeListener(SwitchStateListener listener) {
		stateListener = listener;
	}

	/*
	 * resource id default to pref.
	 */
	int closeResId = -1;
	int openResId = -1;

	/**
	 * Installs the pref switch drawables as defaults and starts closed, matching checked = false.
	 */
	private void initView(Context context) {
		closeResId = R.drawable.bg_pref_switch_close;
		openResId = R.drawable.bg_pref_switch_open;

		icon = new ImageView(context);
		icon.setImageResource(R.drawable.bg_pref_switch_close);
		icon.setOnClickListener(new SwitchClickListener(this));

		addView(icon);
	}

	/**
	 * Sets the flag and the image only; it does not notify stateListener.
	 */
	public void setState(boolean open) {
		checked = open;

		if (open) {
			icon.setImageResource(openResId);
		} else {
			icon.setImageResource(closeResId);
		}

	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Gives the icon the whole control area in place of LinearLayout's own arrangement.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		icon.layout(0, 0, r - l, b - t);

	}

	/**
	 * Takes the open drawable first, then the closed one, and refreshes the image at once from the
	 * current state.
	 */
	public void setImageResIds(int openResId, int closeResId) {
		this.closeResId = closeResId;
		this.openResId = openResId;
		if (!checked) {
			icon.setImageResource(closeResId);
		} else {
			icon.setImageResource(openResId);
		}
	}
}
