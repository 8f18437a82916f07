/*
 * Callback run when a tip is tapped, just before it dismisses.
 */
package com.netease.mobimail.module.guide;

public interface OnTipClickListener {
	public void onTipClick();
}
