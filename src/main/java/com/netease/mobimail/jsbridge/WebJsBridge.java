package com.netease.mobimail.jsbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.netease.mobimail.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page calls about the user: "login" opens the app's sign-in screen (request 16; the host
 * answers with handleLogin), "track" reports a statistics event ({type: "action"|"exposure",
 * depth}). Results reach the page through sendResult.
 */
public class WebJsBridge implements JsHandler {
	private final Activity activity;
	private final JsonResultListener listener;
	private int loginId = -1;

	public WebJsBridge(Activity activity, JsonResultListener listener, Application application) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public boolean handle(String method, int id, JSONObject params) {
		if ("login".equals(method)) {
			loginId = id;
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), 16);
			return true;
		}
		if ("track".equals(method)) {
			if ("exposure".equals(params.optString("type"))) {
				listener.trackExposure(params.optInt("depth"));
			} else {
				listener.trackAction(params.optInt("depth"));
			}
			return true;
		}
		return false;
	}

	/** The outcome of the page's "login" call: signed in (with the token) or not. */
	public void handleLogin(boolean success, String token, SessionManager sessionManager) {
		JSONObject result = new JSONObject();
		try {
			result.put("success", success);
			result.put("token", token);
		} catch (JSONException e) {
			// the keys are plain strings
		}
		sendResult(loginId, result, sessionManager);
	}

	public void sendResult(int id, JSONObject json, SessionManager sessionManager) {
		sessionManager.sendResult(id, json);
	}
}
