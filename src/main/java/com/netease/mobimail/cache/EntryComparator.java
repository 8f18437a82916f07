/*
 * Orders search results inside one character category. Pinned entries (direct name or pinyin
 * matches) come before unpinned ones. Ties break on display name, then on mail address.
 */
package com.netease.mobimail.cache;

import java.util.Comparator;

class EntryComparator implements Comparator {
	final ContactIndex owner;

	EntryComparator(ContactIndex owner) {
		this.owner = owner;
	}

	public int compare(Object paramObject1, Object paramObject2) {
		return compareEntries((ContactEntry) paramObject1, (ContactEntry) paramObject2);
	}

	public int compareEntries(ContactEntry paramContactEntry1, ContactEntry paramContactEntry2) {
		if ((paramContactEntry1.isPinned()) && (!paramContactEntry2.isPinned()))
			return -1;
		if ((!paramContactEntry1.isPinned()) && (paramContactEntry2.isPinned()))
			return 1;
		if (!paramContactEntry1.getAddress().equals(paramContactEntry2.getAddress()))
			return paramContactEntry1.getAddress().compareTo(paramContactEntry2.getAddress());
		return paramContactEntry1.getName().compareTo(paramContactEntry2.getName());
	}
}
