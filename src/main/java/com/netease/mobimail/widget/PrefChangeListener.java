/*
 * Callback with a single method that takes no arguments.
 */
package com.netease.mobimail.widget;

public interface PrefChangeListener {
	void onChange();
}
