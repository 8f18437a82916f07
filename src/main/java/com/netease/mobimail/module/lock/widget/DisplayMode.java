package com.netease.mobimail.module.lock.widget;

/**
 * Represents the way the pattern will be displayed.
 */
public enum DisplayMode {
	/**
	 * The pattern is correct.
	 */
	Correct,

	/**
	 * The pattern is animated.
	 */
	Animate,

	/**
	 * The pattern is wrong.
	 */
	Wrong
}
