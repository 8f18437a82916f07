/*
 * Keeps one JSON object as text under a single key of a private preferences file, through one
 * instance made when the class loads. save stores the object's toString, load parses the text back
 * into a JSONObject, and clear removes the key.
 */
package com.netease.mobimail.module.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the partner-app details of the guide page (a UserInfo as JSON) between launches.
 */
public final class GuideCache {
	private static final String PREFS_NAME = "guide_cache";
	private static final String KEY_USER_INFO = "user_info";
	private static GuideCache instance = new GuideCache();

	private GuideCache() {
	}

	public static GuideCache getInstance() {
		return instance;
	}

	private SharedPreferences getPrefs() {
		return MailUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The cached JSONObject, or null when nothing is cached.
	 */
	public Object load() throws MailException {
		String text = getPrefs().getString(KEY_USER_INFO, null);
		if (text == null)
			return null;
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			// Text that no longer parses comes out as an error, not as null, so null always means
			// nothing is stored.
			throw new MailException(1, e.getMessage(), e);
		}
	}

	public void save(Object json) {
		// Saving null removes the key, as putString with null does; commit writes it out before
		// returning.
		getPrefs().edit().putString(KEY_USER_INFO, json == null ? null : json.toString()).commit();
	}

	public void clear() {
		getPrefs().edit().remove(KEY_USER_INFO).commit();
	}
}
