package com.netease.mobimail.module.share;

import com.netease.mobimail.util.MailUtils;

import org.json.JSONObject;

/**
 * The share offer's picture and its text.
 */
public class ShareHelper {
	private String content;

	/**
	 * The offer's picture in the app's files; the screen shows it when the file exists.
	 */
	public static String getImagePath() {
		return MailUtils.getAppContext().getFilesDir() + "/share.png";
	}

	/**
	 * The offer read from its JSON: the text to share.
	 */
	public static ShareHelper parse(JSONObject json) {
		ShareHelper helper = new ShareHelper();
		helper.content = json.optString("content", null);
		return helper;
	}

	public String getContent() {
		return content;
	}
}
