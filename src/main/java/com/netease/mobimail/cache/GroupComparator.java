package com.netease.mobimail.cache;

import com.netease.mobimail.util.CharCategory;

import java.util.Comparator;

/**
 * Orders entries within one initial-letter group of groupByInitial. Chinese entries come first.
 * Ties break on display name, then on mail address, with the same case-sensitive String order as
 * EntryComparator.
 */
class GroupComparator implements Comparator {
	final ContactIndex owner;

	GroupComparator(ContactIndex owner) {
		this.owner = owner;
	}

	public int compare(Object paramObject1, Object paramObject2) {
		return compareEntries((ContactEntry) paramObject1, (ContactEntry) paramObject2);
	}

	public int compareEntries(ContactEntry paramContactEntry1, ContactEntry paramContactEntry2) {
		if ((paramContactEntry1.getCharType().equals(CharCategory.CHAR_CN))
				&& (!paramContactEntry2.getCharType().equals(CharCategory.CHAR_CN)))
			return -1;
		if ((!paramContactEntry1.getCharType().equals(CharCategory.CHAR_CN))
				&& (paramContactEntry2.getCharType().equals(CharCategory.CHAR_CN)))
			return 1;
		if (!paramContactEntry1.getAddress().equals(paramContactEntry2.getAddress()))
			return paramContactEntry1.getAddress().compareTo(paramContactEntry2.getAddress());
		return paramContactEntry1.getName().compareTo(paramContactEntry2.getName());
	}
}
