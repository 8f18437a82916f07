package com.netease.mobimail.module.share.model;

/**
 * The share offer of an account as the server sent it (JSON text), or empty.
 */
public class ShareResult {
	private final String json;

	public ShareResult(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
