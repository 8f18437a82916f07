package com.netease.mobimail.activity;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.mobimail.jsbridge.SessionManager;
import com.netease.mobimail.share.OpenRequestListener;

/**
 * The page of MyActivityActivity or ExplorerActivity calls the app with prompt(): the text goes to
 * the SessionManager, which hands it to the bridge parts; other prompts show as usual.
 */
class WebChromeClientImpl extends WebChromeClient {
	final Activity activity;
	final OpenRequestListener listener;
	final SessionManager sessionManager;

	WebChromeClientImpl(Activity activity, OpenRequestListener listener, SessionManager sessionManager) {
		this.activity = activity;
		this.listener = listener;
		this.sessionManager = sessionManager;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (sessionManager.dispatch(view, message)) {
			result.confirm();
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
