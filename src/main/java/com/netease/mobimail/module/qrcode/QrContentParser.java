package com.netease.mobimail.module.qrcode;

import android.net.Uri;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells what a scanned text is: a link, a link of the mail service's own web hosts (opened
 * without asking), or such a link that signs a mailbox in (path "/qrlogin", its query naming
 * the account); and reads a link's query parameters.
 */
public class QrContentParser {
	/** The mail service's own web hosts: this domain and its sub-domains. */
	private static final String TRUSTED_DOMAIN = "mail.example";

	public static boolean isUrl(String text) {
		return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
	}

	public static boolean isTrustedUrl(String text) {
		if (!isUrl(text)) {
			return false;
		}
		String url = text.trim();
		String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
		return host != null && (host.equalsIgnoreCase(TRUSTED_DOMAIN)
				|| host.toLowerCase().endsWith("." + TRUSTED_DOMAIN));
	}

	public static boolean isAccountUrl(String text) {
		if (!isTrustedUrl(text)) {
			return false;
		}
		String url = text.trim();
		String path = Uri.parse(url.contains("://") ? url : "http://" + url).getPath();
		return path != null && path.startsWith("/qrlogin");
	}

	/** The query parameters of a link (name to value), URL-decoded when decode is set. */
	public static Map<String, String> parseQuery(String text, boolean decode) {
		Map<String, String> params = new HashMap<String, String>();
		int start = text.indexOf('?');
		if (start < 0) {
			return params;
		}
		String query = text.substring(start + 1);
		int fragment = query.indexOf('#');
		if (fragment >= 0) {
			query = query.substring(0, fragment);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode) {
				try {
					name = URLDecoder.decode(name, "UTF-8");
					value = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always there
				} catch (IllegalArgumentException e) {
					// a malformed escape leaves the rest of the pair as it came
				}
			}
			params.put(name, value);
		}
		return params;
	}
}
