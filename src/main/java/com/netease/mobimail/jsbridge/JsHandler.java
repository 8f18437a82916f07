package com.netease.mobimail.jsbridge;

import org.json.JSONObject;

/**
 * A native part that serves page calls through SessionManager: true if it took the call.
 */
interface JsHandler {
	boolean handle(String method, int id, JSONObject params);
}
