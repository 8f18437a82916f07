/*
 * Single-method callback that takes one boolean argument named toRight.
 */
package com.netease.mobimail.widget;

public interface ToggleListener {
	void onToggle(boolean toRight);
}
