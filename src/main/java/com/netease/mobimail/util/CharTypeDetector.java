package com.netease.mobimail.util;

import android.icu.text.Transliterator;

import java.util.List;

/**
 * Tells what kind of text a name starts with (Chinese, English letter, digit, other), and turns a
 * Chinese name into its pinyin for the contact index: the full pinyin and the initials of each
 * syllable, with the positions in the initials where a search may start (the family name and the
 * given name). The pinyin comes from the platform's ICU Han-Latin transliterator.
 */
public final class CharTypeDetector {
	private static CharTypeDetector instance;
	private Transliterator toPinyin;

	public static synchronized CharTypeDetector getInstance() {
		if (instance == null) {
			instance = new CharTypeDetector();
		}
		return instance;
	}

	/**
	 * The category of the first character.
	 */
	public CharCategory detectCategory(String text) {
		char ch = text.charAt(0);
		if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
			return CharCategory.CHAR_CN;
		} else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return CharCategory.CHAR_EN;
		} else if (ch >= '0' && ch <= '9') {
			return CharCategory.CHAR_DIG;
		}
		return CharCategory.CHAR_OTHER;
	}

	/**
	 * Returns {initials, full pinyin}, e.g. {"zsf", "zhangsanfeng"}, and adds 0 and 1 to
	 * matchPositions (family name, given name). Null when the name gives no pinyin.
	 */
	public synchronized String[] splitPinyin(String name, List matchPositions) {
		if (toPinyin == null) {
			toPinyin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
		}
		StringBuilder abbr = new StringBuilder();
		StringBuilder full = new StringBuilder();
		for (String syllable : toPinyin.transliterate(name).split("[^a-z0-9]+")) {
			if (syllable.length() > 0) {
				abbr.append(syllable.charAt(0));
				full.append(syllable);
			}
		}
		if (abbr.length() == 0) {
			return null;
		}
		matchPositions.add(Integer.valueOf(0));
		if (abbr.length() > 1) {
			matchPositions.add(Integer.valueOf(1));
		}
		return new String[] { abbr.toString(), full.toString() };
	}
}
