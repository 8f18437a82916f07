/*
 * Holds one name-and-address pair for the contact search index, along with data worked out once at
 * construction. The display name is classified by CharTypeDetector, and Chinese names also get a
 * full pinyin and an abbreviated pinyin plus match positions. The index later matches against
 * these. Two bit flags (locked, hidden) and a pinned mark set by searches round out the state.
 */
package com.netease.mobimail.cache;

import android.text.TextUtils;

import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.util.CharCategory;
import com.netease.mobimail.util.CharTypeDetector;

import java.util.ArrayList;
import java.util.List;

public class ContactEntry {
	private MailAddress identity;
	private String account;
	private Long folderId;
	private String pinyin;
	private String pinyinAbbr;
	private CharCategory charType;
	private boolean pinned = false;
	/**
	 * Filled by splitPinyin during construction; ContactIndex uses each position as a start offset
	 * into pinyinAbbr.
	 */
	private List matchPositions = new ArrayList();
	/**
	 * Bit 0x1 is locked and bit 0x2 is hidden.
	 */
	private int flags = 0;

	public ContactEntry(String displayName, String mailAddress, String account, Long folderId) {
		this(new MailAddress(displayName, mailAddress), account, folderId);
	}

	/**
	 * identity is dereferenced before any null check, so it must not be null. A non-empty
	 * non-Chinese display name leaves pinyin and pinyinAbbr null.
	 */
	public ContactEntry(MailAddress identity, String paramAccount, Long folderId) {

		String address = identity.getDisplayName();
		if(!TextUtils.isEmpty(address)){
			charType = CharTypeDetector.getInstance().detectCategory(address);
			if(charType.equals(CharCategory.CHAR_CN)){
				String[] arrayOfString = CharTypeDetector.getInstance().splitPinyin(address, matchPositions);
				// splitPinyin's result needs at least two elements: element 1 is the full pinyin
				// and element 0 the abbreviation, both lowercased to match ContactIndex's
				// lowercase comparisons.
				if((arrayOfString != null)&&(arrayOfString.length >= 2))
				{
					pinyin = arrayOfString[1].toLowerCase();
					pinyinAbbr = arrayOfString[0].toLowerCase();
				}
			}
		}else{
			charType = CharCategory.CHAR_OTHER;
		}
		this.identity = identity;
		account = paramAccount;
		this.folderId = folderId;
	}

	public MailAddress getIdentity() {
		return identity;
	}

	/**
	 * Returns the display name, which ContactIndex matches and sorts on.
	 */
	public String getAddress() {
		return identity.getDisplayName();
	}

	/**
	 * Returns the mail address, which ContactIndex's findEntry and prefix search compare against.
	 */
	public String getName() {
		return identity.getMailAddress();
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean b) {
		pinned = b;
	}

	public Long getFolderId() {
		return folderId;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPinyinAbbr() {
		return pinyinAbbr;
	}

	public List getMatchPositions() {
		return matchPositions;
	}

	public CharCategory getCharType() {
		return charType;
	}

	public boolean isLocked() {
		return (flags & 0x1) != 0;
	}

	public void setLocked(boolean b) {
		setFlag(1, b);
	}

	public void setHidden(boolean b) {
		setFlag(2, b);
	}

	public boolean isHidden() {
		return (flags & 0x2) != 0;
	}

	/**
	 * paramInt ^ 0xFFFFFFFF is ~paramInt, so clearing only drops that bit: flags 3 with paramInt 1
	 * gives 3 & ~1 = 2.
	 */
	private void setFlag(int paramInt, boolean b) {
		if (b)
			flags |= paramInt;
		else
			flags &= (paramInt ^ 0xFFFFFFFF);
	}

	public String getAccount() {
		return account;
	}

}
