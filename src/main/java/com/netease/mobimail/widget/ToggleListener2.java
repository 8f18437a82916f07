package com.netease.mobimail.widget;

/**
 * Receives the switch state after each click has flipped it.
 */
public interface ToggleListener2 {
	void onToggle(boolean checked);
}
