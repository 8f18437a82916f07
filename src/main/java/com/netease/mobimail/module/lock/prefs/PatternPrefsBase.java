package com.netease.mobimail.module.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the pattern-lock preference classes: gives them the one private preferences file they
 * share.
 */
public class PatternPrefsBase {

	/**
	 * Name of the preferences file holding the pattern, the retry count and the lock switch.
	 */
	private static final String PREFS_NAME = "lock_pattern_prefs";

	/**
	 * The shared preferences of the pattern lock.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
