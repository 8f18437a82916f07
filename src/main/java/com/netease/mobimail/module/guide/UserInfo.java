package com.netease.mobimail.module.guide;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The partner app the guide page offers: its name, a line about it, and where to download it.
 */
public class UserInfo {
	private String appName;
	private String description;
	private String downloadUrl;

	public static UserInfo parse(Context context, JSONObject json) {
		UserInfo info = new UserInfo();
		info.appName = json.optString("appName", null);
		info.description = json.optString("description", null);
		info.downloadUrl = json.optString("downloadUrl", null);
		return info;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("appName", appName);
			json.put("description", description);
			json.put("downloadUrl", downloadUrl);
		} catch (JSONException e) {
			// Only string values are put.
		}
		return json;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
