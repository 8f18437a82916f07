package com.netease.mobimail.module.stat;

/**
 * Names used as statistics parameters.
 */
public class StatItemFactory {

	/**
	 * The name of a NetworkTypeHelper network type; null for no network (0), so that nothing is
	 * recorded.
	 */
	public static String networkTypeName(int type) {
		switch (type) {
		case 1:
			return "wifi";
		case 2:
			return "cmcc";
		case 3:
			return "unicom-2g";
		case 4:
			return "telecom-2g";
		case 5:
			return "unicom-3g";
		case 6:
			return "telecom-3g";
		case 7:
			return "other";
		default:
			return null;
		}
	}

	/**
	 * A count grouped into a few ranges.
	 */
	public static String countBucket(int count) {
		if (count <= 1)
			return String.valueOf(count);
		if (count <= 5)
			return "2-5";
		if (count <= 10)
			return "6-10";
		return "more-than-10";
	}

	/**
	 * The reason of a failed forward, by its result code.
	 */
	public static String forwardFailReason(int resultCode) {
		return "code-" + resultCode;
	}
}
