/*
 * Splits, escapes and unescapes vCard parameter and value text. N, ADR and ORG values are lists of
 * parts separated by ';', and all others are single strings. parseValue and formatValue convert
 * between these forms and escaped text.
 */
package com.netease.mobimail.carddav.vcard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public final class VCardUtils {
	private static final List standardParamNames = new StructuredProperties();

	/**
	 * 放到ArrayList里面，""代表同一个key的不同value，在一个line里面写，每个VCardLine只有一个这个东西，但对于value是N/A对象的value，是有这个东西的
	 */
	public static List splitParams(String params) {
		// Null or empty input gives null, not an empty list.
		List ret = null;
		if (TextUtils.isEmpty(params)) {
			return ret;
		}
		ByteArrayBuffer buffer = new ByteArrayBuffer(128);
		ret = new ArrayList();
		byte[] bytes = params.getBytes();
		buffer.setLength(0);
		boolean inQuotes = false;
		for (byte b : bytes) {
			if (b == '\"') {
				inQuotes = !inQuotes;
			}
			// A ';' inside double quotes does not split and the quotes are kept:
			// TYPE=work;LABEL="a;b" gives TYPE=work and LABEL="a;b". A trailing ';' adds an empty
			// part.
			if (b == ';' && !inQuotes) {
				ret.add(new String(buffer.toByteArray()));
				buffer.setLength(0);
			} else {
				buffer.append(b);
			}
		}
		ret.add(new String(buffer.toByteArray()));
		return ret;
	}

	/**
	 * 过滤脑袋，排头字符串(如：ADR;TYPE=work;CHARSET=UTF-8:;;龙岗区;;;;)
	 */
	private static List splitEscapedParams(String params) {
		// Empty fields are kept, so ";;X;;;;" gives seven parts with X third. A doubled backslash
		// yields one backslash, and an escaped ';' stays in its field. Null or empty input gives an
		// empty list.
		ByteArrayBuffer buffer = new ByteArrayBuffer(128);
		List ret = new ArrayList();
		if (!TextUtils.isEmpty(params)) {
			byte[] bytes = params.getBytes();
			buffer.setLength(0);
			boolean inQuotes = false;
			for (byte b : bytes) {
				// inQuotes: the previous byte was an escaping backslash
				if (b == ';' && !inQuotes) {
					ret.add(new String(buffer.toByteArray()));
					buffer.setLength(0);
				} else if (b == '\\' && !inQuotes) {
					inQuotes = true;
				} else {
					buffer.append(b);
					inQuotes = false;
				}
			}
			ret.add(new String(buffer.toByteArray()));
		}
		return ret;
	}

	private static boolean isMultiValued(String name) {
		// Case-sensitive, so only the upper-case names match.
		return standardParamNames.contains(name);
	}

	public static Object parseValue(String name, String value) {
		if (isMultiValued(name)) {
			return splitEscapedParams(value);
		}
		return unescapeValue(value);
	}

	public static String unescapeValue(String value) {
		// Drops a backslash before a backslash, comma, semicolon or colon, e.g. a\,b gives a,b;
		// other escapes stay.
		return value.replaceAll("\\\\([\\\\,;:])", "$1");
	}

	public static String escapeValue(String value) {
		// Backslashes are doubled first, so those added before commas, semicolons and colons are
		// not doubled again: a,b gives a\,b.
		return value.replaceAll("\\\\", "\\\\\\\\").replaceAll(",", "\\\\,").replaceAll(";", "\\\\;")
				.replaceAll(":", "\\\\:");
	}

	public static String formatValue(String name, Object value) {
		StringBuilder buf = new StringBuilder();
		if (isMultiValued(name)) {
			boolean first = true;
			// Here value must be a List of Strings, else a String; N with [Doe, John] gives
			// Doe;John, which parseValue splits back.
			for (Object obj : (List) value) {
				if (!first) {
					buf.append(";");
				}
				first = false;
				buf.append(escapeValue((String) obj));
			}
			return buf.toString();
		}
		return escapeValue((String) value);
	}

	public static String stripUrnPrefix(String value) {
		String prefix = "urn:uuid:";
		// The prefix matches in any case, so URN:UUID:abc gives abc; null is returned unchanged.
		if (value != null && value.toLowerCase().startsWith(prefix)) {
			return value.substring("urn:uuid:".length());
		}
		return value;
	}

	public static String getGroupKindLine() {
		return "X-ADDRESSBOOKSERVER-KIND:GROUP";
	}

	public static String getTypeGroupLine() {
		return "X-TYPE:GROUP";
	}
}
