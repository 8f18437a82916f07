/*
 * Holds up to five ServerEndpoint entries for an account (imap, smtp, carddav, qiyeCarddav,
 * setting) and converts them to and from JSON under keys of the same names, except that
 * qiyeCarddav uses the all-lowercase key qiyecarddav. parseJson creates a new ServerEndpoint,
 * owned by this object, for each key whose value is a JSON object, and leaves the field for any
 * absent key unchanged. toJson writes only the non-null endpoints, each nested as its own object.
 */
package com.netease.mobimail.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServerSettings extends JsonModel {
	private ServerEndpoint imap;
	private ServerEndpoint smtp;
	private ServerEndpoint carddav;
	private ServerEndpoint qiyeCarddav;
	private ServerEndpoint setting;

	/**
	 * @return the imap
	 */
	public ServerEndpoint getImap() {
		return imap;
	}

	/**
	 * @return the smtp
	 */
	public ServerEndpoint getSmtp() {
		return smtp;
	}

	/**
	 * @return the carddav
	 */
	public ServerEndpoint getCarddav() {
		return carddav;
	}

	/**
	 * @return the qiyecarddav
	 */
	public ServerEndpoint getQiyeCarddav() {
		return qiyeCarddav;
	}

	@Override
	public void parseJson(JSONObject json) {
		// A null input is ignored, so every endpoint keeps its current value.
		if (json != null) {
			// optJSONObject returns null both when the key is missing and when its value is not an
			// object, so either case skips that endpoint.
			JSONObject imapJson = json.optJSONObject("imap");
			if (imapJson != null) {
				this.imap = new ServerEndpoint(this);
				this.imap.parseJson(imapJson);
			}

			JSONObject smtpJson = json.optJSONObject("smtp");
			if (smtpJson != null) {
				this.smtp = new ServerEndpoint(this);
				this.smtp.parseJson(smtpJson);
			}

			JSONObject carddavJson = json.optJSONObject("carddav");
			if (carddavJson != null) {
				this.carddav = new ServerEndpoint(this);
				this.carddav.parseJson(carddavJson);
			}

			JSONObject qiyecarddavJson = json.optJSONObject("qiyecarddav");
			if (qiyecarddavJson != null) {
				this.qiyeCarddav = new ServerEndpoint(this);
				this.qiyeCarddav.parseJson(qiyecarddavJson);
			}

			JSONObject settingJson = json.optJSONObject("setting");
			if (settingJson != null) {
				this.setting = new ServerEndpoint(this);
				this.setting.parseJson(settingJson);
			}
		}
	}

	@Override
	public JSONObject toJson(JSONObject json) {
		try {
			JSONObject value;
			// Each endpoint is serialized into a fresh object and then nested under its key; a
			// null endpoint adds no key at all rather than a JSON null.
			if (this.imap != null) {
				value = new JSONObject();
				this.imap.toJson(value);
				json.put("imap", value);
			}

			if (this.smtp != null) {
				value = new JSONObject();
				this.smtp.toJson(value);
				json.put("smtp", value);
			}

			if (this.carddav != null) {
				value = new JSONObject();
				this.carddav.toJson(value);
				json.put("carddav", value);
			}

			if (this.qiyeCarddav != null) {
				value = new JSONObject();
				this.qiyeCarddav.toJson(value);
				json.put("qiyecarddav", value);
			}

			if (this.setting != null) {
				value = new JSONObject();
				this.setting.toJson(value);
				json.put("setting", value);
			}

			return json;
		} catch (JSONException ex) {
			// JSONException is checked and toJson does not declare it, so the wrapped exception
			// goes out through sneakyThrow; the throw keyword only satisfies the compiler, since
			// sneakyThrow never returns.
			throw sneakyThrow(wrapException(ex));
		}
	}

	public ServerEndpoint getSetting() {
		return setting;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at runtime, so this unchecked cast does nothing and the exception object
		// propagates unchanged.
		throw (T) thrown;
	}
}
