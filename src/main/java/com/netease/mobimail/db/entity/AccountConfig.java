package com.netease.mobimail.db.entity;

/**
 * One key/value row of the AccountConfig table for an account, e.g. key "black-list" with an
 * address as value. A new row has id -1 until the database gives it one.
 */
public class AccountConfig {
	private long id = -1;
	private long accountId;
	private String key;
	private String value;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
