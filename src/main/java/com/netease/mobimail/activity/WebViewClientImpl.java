package com.netease.mobimail.activity;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps MyActivityActivity's web links in its web view; links of other kinds (tel:, sms:,
 * mailto:, market: ...) go to the app that handles them.
 */
class WebViewClientImpl extends WebViewClient {
	final MyActivityActivity activity;

	WebViewClientImpl(MyActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return false;
		}
		activity.openUri(uri);
		return true;
	}
}
