package com.netease.mobimail.jsbridge;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries calls between a web page and the app's native parts. A page calls with
 * prompt(JSON.stringify({id: n, method: "...", params: {...}})); the web view's chrome client
 * hands the text to dispatch, which gives it to the registered parts (the newest first). Results
 * go back to the page that called last as window.onBridgeResult(id, result).
 */
public class SessionManager {
	private static SessionManager instance;

	private final List<JsHandler> handlers = new ArrayList<JsHandler>();
	private WeakReference<WebView> webView = new WeakReference<WebView>(null);

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/** Registers a native part (WebJsBridge, WebDataProvider) for page calls. */
	public void register(Object handler) {
		if (handler instanceof JsHandler) {
			handlers.add((JsHandler) handler);
		}
	}

	/** Drops a closed screen's part, so that the pages of the screens still open reach their own parts. */
	public void unregister(Object handler) {
		handlers.remove(handler);
	}

	/** A page's call; false if it is no bridge call or no part serves it. */
	public boolean dispatch(WebView view, String message) {
		JSONObject call;
		try {
			call = new JSONObject(message);
		} catch (JSONException e) {
			return false;
		}
		webView = new WeakReference<WebView>(view);
		String method = call.optString("method");
		int id = call.optInt("id");
		JSONObject params = call.optJSONObject("params");
		if (params == null) {
			params = new JSONObject();
		}
		for (int i = handlers.size() - 1; i >= 0; i--) {
			if (handlers.get(i).handle(method, id, params)) {
				return true;
			}
		}
		return false;
	}

	/** Hands the result of call id back to the page. */
	void sendResult(int id, JSONObject result) {
		runScript("window.onBridgeResult&&window.onBridgeResult(" + id + "," + result + ")");
	}

	/** Runs a script in the page that called last. */
	void runScript(final String script) {
		final WebView view = webView.get();
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.loadUrl("javascript:" + script);
				}
			});
		}
	}

	/** Loads the page that called last again. */
	void reload() {
		final WebView view = webView.get();
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.reload();
				}
			});
		}
	}
}
