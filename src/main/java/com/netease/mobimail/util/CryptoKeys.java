package com.netease.mobimail.util;

import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The keys MyActivityActivity encrypts and signs with: getKey for values it stores, getSignKey and
 * getSecret for the parameters it hands the promotions page. Each is made at random on first use
 * and kept in the "crypto_keys" preferences.
 */
public class CryptoKeys {
	public static String getKey() {
		return get("key");
	}

	public static String getSignKey() {
		return get("sign_key");
	}

	public static String getSecret() {
		return get("secret");
	}

	private static synchronized String get(String name) {
		SharedPreferences prefs = MailUtils.getAppContext().getSharedPreferences("crypto_keys", 0);
		String value = prefs.getString(name, null);
		if (value == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(CryptoUtils.byteToHex(b));
			}
			value = hex.toString();
			prefs.edit().putString(name, value).commit();
		}
		return value;
	}
}
