/*
 * Records where a mail came from, as a source mailbox key and source mail id, and serializes them
 * as JSON under srcMailboxKey and srcMailId.
 */
package com.netease.mobimail.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceMailInfo extends JsonModel{
	private String sourceMailboxKey;
	private Long sourceMailId;
	/**
	 * Back reference fixed at construction; toJson does not write it and parseJson does not read
	 * it.
	 */
	final MailRef owner;
	
	public SourceMailInfo(MailRef ref){
		owner=ref;
	}
	
	public String getSourceMailboxKey() {
		return sourceMailboxKey;
	}


	public void setSourceMailboxKey(String sourceMailboxKey) {
		this.sourceMailboxKey = sourceMailboxKey;
	}


	public Long getSourceMailId() {
		return sourceMailId;
	}


	public void setSourceMailId(Long sourceMailId) {
		this.sourceMailId = sourceMailId;
	}


	@Override
	public void parseJson(JSONObject json) {
		// A null json leaves both fields unchanged.
		if(json!=null){
			this.setSourceMailboxKey((String)JsonUtils.getJsonValue(json, "srcMailboxKey",JsonValueType.STRING));
			this.setSourceMailId((Long)JsonUtils.getJsonValue(json, "srcMailId",JsonValueType.LONG));
		}
	}

	@Override
	public JSONObject toJson(JSONObject json) {
		try{
			json.put("srcMailboxKey", this.getSourceMailboxKey());
			json.put("srcMailId", this.getSourceMailId());
		}catch (JSONException e){
			throw sneakyThrow(wrapException(e));
		}
		return json;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast is erased at runtime, so t is thrown as it is; the RuntimeException return type
		// only lets callers write throw sneakyThrow(...).
		throw (T) t;
	}
}
