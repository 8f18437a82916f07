package com.netease.mobimail.util.server;

import com.netease.mobimail.util.MailUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the port table read from R.raw.server: the entries of known domains and a default
 * entry for any other domain. The table is read on first use and again after clear().
 */
public final class CacheManager {
	private static CacheManager instance;
	private JSONObject table;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * The entry for a known domain, or null.
	 */
	public synchronized ServerPortConfig findConfig(String domain) {
		JSONObject entry = loadTable().optJSONObject("domains").optJSONObject(domain);
		return entry == null ? null : new ServerPortConfig(domain, entry);
	}

	/**
	 * The default entry, with the domain's "imap."/"smtp." hosts.
	 */
	public synchronized ServerPortConfig getDefaultConfig(String domain) {
		return new ServerPortConfig(domain, loadTable().optJSONObject("default"));
	}

	/**
	 * Forgets the table, so the next lookup reads R.raw.server again.
	 */
	public synchronized void clear() {
		table = null;
	}

	private JSONObject loadTable() {
		if (table == null) {
			try {
				table = new JSONObject(MailUtils.readServerConfig());
			} catch (JSONException e) {
				throw new IllegalStateException("bad port table R.raw.server", e);
			}
		}
		return table;
	}
}
