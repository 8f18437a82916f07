package com.netease.mobimail.jsbridge;

import org.json.JSONObject;

/**
 * The screen hosting a page with WebJsBridge: hands results back to the page (onJsonResult) and
 * records the statistics the page reports (trackAction for a user action, trackExposure for a
 * shown item, by the page's depth code).
 */
public interface JsonResultListener {
	void onJsonResult(int id, JSONObject json);

	void trackAction(int depth);

	void trackExposure(int depth);
}
