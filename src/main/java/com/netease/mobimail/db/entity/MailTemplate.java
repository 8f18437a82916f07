/*
 * Holds a mail template or signature, with a name, content, an id and default and HTML switches,
 * and converts it to and from JSON under the keys name, content, default, id and html.
 */
package com.netease.mobimail.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MailTemplate extends JsonModel{
	private String name;
	private String content;
	private int id;
	private boolean isDefault;
	
	private boolean html;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setHtml(boolean html) {
		this.html = html;
	}
	@Override
	public void parseJson(JSONObject json) {
		this.setName((String)JsonUtils.getJsonValue(json, "name", JsonValueType.STRING));
		this.setContent((String)JsonUtils.getJsonValue(json, "content", JsonValueType.STRING));
		// The Boolean and Integer results are unboxed directly, so a record must carry default, id
		// and html values; name and content may be absent.
		this.setDefault(((Boolean)JsonUtils.getJsonValue(json, "default", JsonValueType.BOOLEAN)).booleanValue());
		this.setId(((Integer)JsonUtils.getJsonValue(json, "id", JsonValueType.INT)).intValue());
		this.setHtml(((Boolean)JsonUtils.getJsonValue(json, "html", JsonValueType.BOOLEAN)).booleanValue());
	}
	@Override
	public JSONObject toJson(JSONObject json) {
		try{
		// Writes the same five keys that parseJson reads, so a template survives a round trip.
		json.put("content", this.content);
		json.put("id", this.id);
		json.put("default", this.isDefault);
		json.put("name", this.name);
		json.put("html", this.html);
		}catch(JSONException e){
			throw sneakyThrow(wrapException(e));
		}
		return json;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
