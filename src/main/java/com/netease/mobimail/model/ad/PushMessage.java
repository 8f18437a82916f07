/*
 * Push message model: version, type and id, plus an optional package name, clicked and needRemove
 * flags, a supported version, and lists of PushImage and UserAgentAction items, all read from and
 * written to JSON. parseJson requires version, type, id, imgs and actions and treats the rest as
 * optional; JsonUtils turns the nested arrays into typed lists. toJson writes every field, with
 * the message id under id and the image list under imgs.
 */
package com.netease.mobimail.model.ad;

import com.netease.mobimail.db.entity.JsonModel;
import com.netease.mobimail.db.entity.JsonUtils;
import com.netease.mobimail.error.MailException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage extends JsonModel {
	private int version;
	private int type;
	private int messageId;
	private List images;
	private List actions;
	private String packageName;
	private boolean clicked;
	private boolean needRemove;
	private int supportVersion;

	/**
	 * version and messageId start at -1, while type and supportVersion start at 0; both lists
	 * start empty and non-null, so getImages and getActions return a list even before any parse.
	 */
	public PushMessage() {
		this.version = -1;
		this.type = 0;
		this.messageId = -1;
		this.clicked = false;
		this.needRemove = false;
		this.packageName = "";
		this.supportVersion = 0;
		this.images = new ArrayList();
		this.actions = new ArrayList();
	}

	public int getVersion() {
		return this.version;
	}

	public int getType() {
		return this.type;
	}

	public int getMessageId() {
		return this.messageId;
	}

	public List getImages() {
		return this.images;
	}

	public List getActions() {
		return this.actions;
	}

	@Override
	public void parseJson(JSONObject json) throws MailException {
		try {
			// The three header values use getInt, so a missing or non-integer value throws and
			// fails the whole parse.
			this.version = json.getInt("version");
			this.type = json.getInt("type");
			this.messageId = json.getInt("id");
			if (json.has("packageName")) {
				this.packageName = json.getString("packageName");
			}
			if (json.has("clicked")) {
				this.clicked = json.getBoolean("clicked");
			}
			if (json.has("needRemove")) {
				this.needRemove = json.getBoolean("needRemove");
			}
			if (json.has("supportVersion")) {
				this.supportVersion = json.getInt("supportVersion");
			}
			// getJSONArray throws when imgs or actions is missing or not an array, so both arrays
			// are required; the catch below wraps that failure.
			JSONArray array = json.getJSONArray("imgs");
			if (array != null) {
				// Every element is parsed as a PushImage, and the resulting list replaces the
				// current one.
				this.images = JsonUtils.fromJsonArray(PushImage.class, array);
			}

			array = json.getJSONArray("actions");
			if (array != null) {
				this.actions = JsonUtils.fromJsonArray(UserAgentAction.class, array);
			}

		} catch (Exception ex) {
			// Catching Exception rather than only JSONException also wraps anything thrown by
			// JsonUtils.fromJsonArray for a bad element.
			throw wrapException(ex);
		}
	}

	@Override
	public JSONObject toJson(JSONObject json) {
		try {
			// clicked and needRemove are written as well, so values set through setClicked and
			// setNeedRemove survive a toJson followed by parseJson.
			json.put("version", this.version);
			json.put("type", this.type);
			json.put("id", this.messageId);
			json.put("packageName", this.packageName);
			json.put("imgs", JsonUtils.toJsonArray(this.images));
			json.put("actions", JsonUtils.toJsonArray(this.actions));
			json.put("clicked", this.clicked);
			json.put("needRemove", this.needRemove);
			json.put("supportVersion", this.supportVersion);
			return json;
		} catch (JSONException ex) {
			throw sneakyThrow(wrapException(ex));
		}
	}

	public String getPackageName() {
		return this.packageName;
	}

	public boolean isClicked() {
		return this.clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public boolean isNeedRemove() {
		return this.needRemove;
	}

	public void setNeedRemove(boolean needRemove) {
		this.needRemove = needRemove;
	}

	public int getSupportVersion() {
		return this.supportVersion;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the exception from wrapException leaves toJson
		// unchanged even though it is not declared.
		throw (T) thrown;
	}
}
