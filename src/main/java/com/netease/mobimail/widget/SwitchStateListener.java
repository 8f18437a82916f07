/*
 * Callback that receives the switch's new checked value after each toggle.
 */
package com.netease.mobimail.widget;

public interface SwitchStateListener {
	void onToggle(boolean checked);
}
