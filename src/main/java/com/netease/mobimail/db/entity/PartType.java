/*
 * Kinds of message part, each tied to an int code used for storage.
 */
package com.netease.mobimail.db.entity;

public enum PartType{
	HTML_CONTENT(0),
	TEXT_CONTENT(1),
	INLINE(2),
	ATTACHMENT(3),
	UNKNOWN(4);
	
	private int code;
	private PartType(int code){
		this.code = code;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public static PartType fromCode(int code){
		// Codes equal ordinals, so fromCode(3) gives ATTACHMENT; negative or too-large codes give
		// UNKNOWN.
		if(code>=0&&values().length>code){
			return values()[code];
		}
		return UNKNOWN;
	}
}
