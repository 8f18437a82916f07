/*
 * Enumerates folder kinds with the integer codes stored for them, and maps codes back to
 * constants.
 */
package com.netease.mobimail.db.entity;

public enum FolderType {
    IN_BOX(0),
    DRAFT_BOX(1),
    OUT_BOX(2),
    SENT_BOX(3),
    TRASH_BOX(4),
    SPAM_BOX(5),
    AD_BOX(6),
    SUB_BOX(7),
    STARRED_BOX(8),
    CUSTOM_BOX(1000),
    NE_VIRUS_BOX(1001),
    UNSPECITIED_BOX(-1);
	
	private int code;
	
	FolderType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
	
	public static FolderType fromCode(int code) {
		FolderType type;
		
		switch (code) {
		case 1000:
			type = CUSTOM_BOX;
			break;
		case 1001:
			type = NE_VIRUS_BOX;
			break;
		case -1:
			type = UNSPECITIED_BOX;
			break;
		default:
			// Codes 0 to 8 equal the ordinals of the first nine constants, so reordering them
			// changes this mapping; negative codes other than -1 throw
			// ArrayIndexOutOfBoundsException.
			type = FolderType.values()[code];
			break;
		}
		
		return type;
	}
}
