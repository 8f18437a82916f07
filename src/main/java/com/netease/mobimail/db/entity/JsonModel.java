/*
 * Base class for entities that read themselves from, and write themselves into, a JSONObject.
 */
package com.netease.mobimail.db.entity;

import com.netease.mobimail.error.MailException;

import org.json.JSONObject;

public abstract class JsonModel {
	public abstract void parseJson(JSONObject object)throws MailException;

	public abstract JSONObject toJson(JSONObject obj);

	/**
	 * Wraps any Throwable as a MailException with code 2, keeping its message and cause.
	 */
	public MailException wrapException(Throwable t) {
		return new MailException(2, t
				.getMessage(), t);
	}
}
