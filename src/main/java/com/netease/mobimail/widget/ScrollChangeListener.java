/*
 * Single-method callback that receives four int values named dx, dy, x and y.
 */
package com.netease.mobimail.widget;

public interface ScrollChangeListener {
	void onScrollChanged(int dx, int dy, int x, int y);
}
