package com.netease.mobimail.module.lock.prefs;

import android.content.Context;

import com.netease.mobimail.R;

/**
 * Static accessors over the store from getPrefs. Writes use commit, which blocks until saved.
 */
public class PatternPrefs extends PatternPrefsBase {
	/**
	 * Check whether or not auto save pattern mode.
	 */
	public static boolean isAutoSavePattern(Context context) {
		// Falls back to the resource default when no value is stored.
		return getPrefs(context).getBoolean(context.getString(R.string.alp_pkey_sys_auto_save_pattern), 
				context.getResources().getBoolean(R.bool.alp_pkey_sys_auto_save_pattern_default));
	}
	
	/**
	 * Set the mode of whether or not auto save pattern.
	 * Turning it off clears the saved pattern.
	 */
	public static void setAutoSavePattern(Context context, boolean autoSavePattern) {
		getPrefs(context).edit()
			.putBoolean(context.getString(R.string.alp_pkey_sys_auto_save_pattern), autoSavePattern)
			.commit();
		// Turning auto-save off erases the stored pattern and, through setPattern, resets the
		// retry count.
		if (!autoSavePattern)
			setPattern(context, null);
    }
	
	/**
	 * Obtain the pattern in char array.
	 */
	public static char[] getPatternChars(Context context) {
		String value = getPrefs(context).getString(context.getString(R.string.alp_pkey_sys_pattern), null);
		// Null when no pattern is stored.
		return value != null ? value.toCharArray() : null;
	}
	
	/**
	 * Get the current retry count.
	 * It is default 0.
	 */
	public static int getRetryCount(Context context) {
		return getPrefs(context).getInt(
				context.getString(R.string.alp_pkey_display_current_retry_count), 0);
	}
	
	/**
	 * Set the current retry count.
	 */
	public static void setRetryCount(Context context, int currentRetryCount) {
		getPrefs(context).edit()
			.putInt(context.getString(R.string.alp_pkey_display_current_retry_count), currentRetryCount)
			.commit();
    }
	
	/**
	 * Reset the current retry count.
	 */
	public static void resetRetryCount(Context context) {
		setRetryCount(context, 0);
	}
	
	/**
	 * Set the pattern.
	 */
	public static void setPattern(Context context, char[] pattern) {
		// A null pattern removes the key, so getPatternChars then returns null.
		getPrefs(context).edit()
			.putString(context.getString(R.string.alp_pkey_sys_pattern), 
					pattern != null ? new String(pattern) : null)
			.commit();
		// Every pattern change, including removal, resets retries to 0.
		resetRetryCount(context);
	}
	
	/**
	 * Returns the stored value as chars, or null when none is stored.
	 */
	public static char[] getEncrypterClass(Context context) {
		String cn = getPrefs(context).getString(
				context.getString(R.string.alp_pkey_sys_encrypter_class), null);
		return cn != null ? cn.toCharArray() : null;
	}
}
