package com.netease.mobimail.util;

/**
 * The index keys of the contact list and its navigation bar: the letters A to Z and '#' for
 * other names, the key of the recent-contacts group at the top, and the shorter key rows drawn
 * in landscape.
 */
public final class IndexKeys {
	public static final char RECENT = '\u2605';

	public static final char[] KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	public static final char[] TOP_KEYS = { RECENT };

	public static final char[] RECENT_KEYS = { RECENT };

	public static final char[] DEFAULT_KEYS = KEYS;

	public static final char[] LANDSCAPE_KEYS = "ACEGIKMOQSUWY#".toCharArray();

	public static final char[] LANDSCAPE_RECENT_KEYS = (RECENT + "ACEGIKMOQSUWY#").toCharArray();
}
