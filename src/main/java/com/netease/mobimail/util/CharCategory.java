package com.netease.mobimail.util;

public enum CharCategory {
	/**
	 * English letter
	 */
	CHAR_EN,
	/**
	 * Chinese character
	 */
	CHAR_CN,
	/**
	 * Digit
	 */
	CHAR_DIG,
	/**
	 * Other
	 */
	CHAR_OTHER,
}
