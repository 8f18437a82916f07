/*
 * Plain record linking a mail id to a parent id, a source key, an integer type and SourceMailInfo
 * details.
 */
package com.netease.mobimail.db.entity;

public class MailRef {
	/**
	 * Stays -1 until setMailId assigns an id.
	 */
	private Long mailId=-1L;
	private Long parentId;
	private String sourceKey;
	private int type;
	/**
	 * Null until set; a SourceMailInfo keeps its own reference back to the MailRef it was built
	 * for.
	 */
	private SourceMailInfo source;
	public Long getMailId() {
		return mailId;
	}
	public void setMailId(Long mailId) {
		this.mailId = mailId;
	}
	public Long getParentId() {
		return parentId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	public String getSourceKey() {
		return sourceKey;
	}
	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public SourceMailInfo getSource() {
		return source;
	}
	public void setSource(SourceMailInfo source) {
		this.source = source;
	}
}
