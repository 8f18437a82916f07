package com.netease.mobimail.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

/**
 * Clears what web pages left behind after a sign-in page closes: cookies, web storage and saved
 * HTTP auth logins.
 */
public final class WebViewUtil {

	public static void clear(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
		WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
	}
}
