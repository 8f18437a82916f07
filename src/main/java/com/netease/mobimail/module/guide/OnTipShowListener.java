/*
 * Callback that TipPopup.show runs before placing its popup window.
 */
package com.netease.mobimail.module.guide;

public interface OnTipShowListener{
	public void onShow();
}
