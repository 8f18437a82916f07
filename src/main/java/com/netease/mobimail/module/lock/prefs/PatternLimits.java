package com.netease.mobimail.module.lock.prefs;

import android.content.Context;

/**
 * Display limits of the pattern lock: the smallest pattern accepted, the failures allowed before
 * the mail-password check, and whether the drawn path is hidden.
 */
public class PatternLimits extends PatternPrefsBase {

	/**
	 * A new pattern must join at least this many dots.
	 */
	public static int getMinPatternSize(Context context) {
		return 4;
	}

	/**
	 * Wrong patterns allowed before the password check takes over.
	 */
	public static int getMaxRetryCount(Context context) {
		return 5;
	}

	/**
	 * Stealth mode draws no path while the pattern is entered; it is off.
	 */
	public static boolean isStealthMode(Context context) {
		return false;
	}
}
