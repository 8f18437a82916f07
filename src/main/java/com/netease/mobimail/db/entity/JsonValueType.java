/*
 * Selects which typed getter JsonUtils.getJsonValue uses for a key.
 */
package com.netease.mobimail.db.entity;

public enum JsonValueType {
	STRING,
	LONG,
	BOOLEAN,
	INT;
}
