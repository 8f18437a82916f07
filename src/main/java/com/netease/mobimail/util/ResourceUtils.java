package com.netease.mobimail.util;

/**
 * Reads app resources through the application context that MailUtils holds.
 */
public final class ResourceUtils {

	public static String getString(int resId) {
		return MailUtils.getAppContext().getString(resId);
	}
}
