/*
 * Builds and searches an in-memory index of ContactEntry objects made from ContactCard records.
 * buildEntries turns each card into one entry per e-mail address, and in hidden mode also one per
 * normalized phone number. A shared set of MailAddress values stops the same pair from being
 * indexed twice. Removals take identities out of that set too, so replace must remove before
 * adding. Search and grouping read the same entries list, and search sets each entry's pinned
 * mark, which EntryComparator then uses for ordering.
 */
package com.netease.mobimail.cache;

import android.text.TextUtils;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.vcard.property.NameProperty;
import com.netease.mobimail.vcard.property.TextValueProperty;
import com.netease.mobimail.util.CharCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactIndex {
	/**
	 * Every indexed entry, from all cards and in both lock states.
	 */
	private List entries = new ArrayList();
	/**
	 * Identities currently indexed; add returning false skips a duplicate address.
	 */
	private Set names = new HashSet();

	/**
	 * type becomes each entry's locked flag. The display name falls back from the card's name
	 * property to its primary phone, then to "".
	 */
	private List buildEntries(ContactCard ca, boolean type, boolean hidden) {
		List retList = new ArrayList();
		List emailEntries = ca.getEmailEntries();
		String name;
		NameProperty paramAddress = ca.getAddress();
		if (paramAddress != null)
			name = paramAddress.toString();
		else {
			TextValueProperty paramTel = ca.getPrimaryPhone();
			if (paramTel != null)
				name = paramTel.getValue();
			else {
				name = "";
			}
		}
		// After the e-mail entries, the loop returns when hidden is false and breaks to the phone
		// pass when hidden is true. So phone-based entries are built only in hidden mode, and only
		// they get the hidden flag.
		for (int i = 0;; i++) {
			if (i >= emailEntries.size()) {
				if (hidden)
					break;
				return retList;
			}
			String email = ((TextValueProperty) emailEntries.get(i)).getValue();
			MailAddress address = new MailAddress(name, email);
			if (names.add(address)) {
				ContactEntry entry = new ContactEntry(address, ca.getFileName(), ca.getId());
				entry.setLocked(type);
				retList.add(entry);
			}
		}

		// phone numbers become addresses at the phone mail domain
		List phones = ca.getPhoneEntries();
		for (int j = 0; j < phones.size(); j++) {
			String strPhone = ((TextValueProperty) phones.get(j)).getValue();
			// Numbers that do not normalize to 11 characters return null and are skipped.
			strPhone = normalizePhone(strPhone);
			if (strPhone == null) {
				continue;
			}
			strPhone = strPhone + "@163.com";

			MailAddress phoneAddr = new MailAddress(name, strPhone);

			if (names.add(phoneAddr)) {
				ContactEntry phoneEntry = new ContactEntry(phoneAddr, ca.getFileName(), ca.getId());
				phoneEntry.setLocked(type);
				phoneEntry.setHidden(hidden);
				retList.add(phoneEntry);
			}
		}
		return retList;
	}

	/**
	 * Strips one leading "+86" or "600", then removes whitespace, '*', '|' and '-'. The number is
	 * kept only if exactly 11 characters remain: "+86 123-4567-8901" becomes "12345678901".
	 */
	private String normalizePhone(String strPhone) {
		if (strPhone.startsWith("+86"))
			strPhone = strPhone.substring(3);
		else if (strPhone.startsWith("600")) {
			strPhone = strPhone.substring(3);
		}
		Pattern pattern = Pattern.compile("[\\s*|-]");
		Matcher matcher = pattern.matcher(strPhone);
		strPhone = matcher.replaceAll("");
		if (strPhone.length() != 11)
			strPhone = null;

		return strPhone;
	}

	public synchronized void addContacts(List contactList, boolean bLock) {
		Iterator localIterator = contactList.iterator();
		while (localIterator.hasNext()) {
			ContactCard contactCard = (ContactCard) localIterator.next();
			addContact(contactCard, bLock);
		}
	}

	/**
	 * Cards for which isPersisted is true are skipped entirely. This overload passes hidden as
	 * false, so it adds e-mail entries only.
	 */
	public synchronized void addContact(ContactCard contactCard, boolean bLock) {
		if (!contactCard.isPersisted()) {
			List addContactList = buildEntries(contactCard, bLock, false);
			entries.addAll(addContactList);
		}

	}

	public synchronized void addContacts(List contactList, boolean bLock, boolean bHidden) {
		Iterator localIterator = contactList.iterator();
		while (localIterator.hasNext()) {
			ContactCard contactCard = (ContactCard) localIterator.next();
			addContact(contactCard, bLock, bHidden);
		}
	}

	public synchronized void addContact(ContactCard contactCard, boolean bLock, boolean bHidden) {
		if (!contactCard.isPersisted()) {
			List addContactList = buildEntries(contactCard, bLock, bHidden);
			entries.addAll(addContactList);
		}
	}

	public synchronized void removeContacts(List contactList, boolean bLock) {
		List removeContactList = new ArrayList();
		Iterator localIterator = contactList.iterator();
		while (localIterator.hasNext()) {
			ContactCard contactCard = (ContactCard) localIterator.next();
			collectEntries(contactCard, removeContactList, bLock);
		}
		entries.removeAll(removeContactList);
	}

	/**
	 * Matches nameList values against each entry's account, which is the card's file name, and
	 * only entries whose locked flag equals b.
	 */
	public synchronized void removeEntriesByName(List nameList, boolean b) {
		List delList = new ArrayList();
		for (int i = 0; i < nameList.size(); i++) {
			String curName = (String) nameList.get(i);
			for (int j = 0; j < entries.size(); j++) {
				ContactEntry curEntry = (ContactEntry) entries.get(j);
				if ((!curName.equals(curEntry.getAccount())) || (curEntry.isLocked() != b))
					continue;
				delList.add(curEntry);
				names.remove(curEntry.getIdentity());
			}
		}
		entries.removeAll(delList);
	}

	public synchronized void removeContact(ContactCard contactCard, boolean bLock) {
		List removeContactList = new ArrayList();
		collectEntries(contactCard, removeContactList, bLock);
		entries.removeAll(removeContactList);
	}

	public synchronized void replaceContacts(List contactList, boolean bLock) {
		removeContacts(contactList, bLock);
		addContacts(contactList, bLock);
	}

	/**
	 * Removal must come first: it frees the card's identities in names, which would otherwise
	 * block the re-add as duplicates.
	 */
	public synchronized void replaceContact(ContactCard contactCard, boolean bLock) {
		removeContact(contactCard, bLock);
		addContact(contactCard, bLock);
	}

	/**
	 * Matches the mail address ignoring case. When several entries match, the one with the
	 * smallest folder id (card id) wins.
	 */
	public synchronized ContactEntry findEntry(String name) {
		ContactEntry desEntry = null;
		for (Iterator localIterator = entries.iterator(); localIterator.hasNext();) {
			ContactEntry curEntry = (ContactEntry) localIterator.next();
			if (!curEntry.getName().equalsIgnoreCase(name))
				continue;
			if ((desEntry == null) || (curEntry.getFolderId() < desEntry.getFolderId()))
				desEntry = curEntry;
		}
		return desEntry;
	}

	/**
	 * Selects entries whose folder id equals the card id and whose locked flag equals bLock, and
	 * frees their identities.
	 */
	private void collectEntries(ContactCard contactCard, List removeContactList, boolean bLock) {
		for (Iterator localIterator = entries.iterator(); localIterator.hasNext();) {
			ContactEntry curEntry = (ContactEntry) localIterator.next();
			Long folderId = curEntry.getFolderId();
			if ((folderId == null) || (!folderId.equals(contactCard.getId())))
				continue;
			if ((curEntry.isLocked() != bLock))
				continue;
			removeContactList.add(curEntry);
			names.remove(curEntry.getIdentity());
		}
	}

	/**
	 * Clears pinned on every entry, then pins those that match by name or pinyin. Entries whose
	 * lowercased mail address merely starts with strMatch are included unpinned. strMatch is
	 * compared against lowercased text, so it must already be lowercase to match.
	 */
	public synchronized List search(String strMatch) {
		List matchList = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			ContactEntry entry = (ContactEntry) entries.get(i);
			entry.setPinned(false);
			if (matches(entry, strMatch)) {
				entry.setPinned(true);
				matchList.add(entry);
			} else if (entry.getName().toLowerCase().startsWith(strMatch)) {
				matchList.add(entry);
			}
		}

		sortEntries(matchList);
		return matchList;
	}

	/**
	 * Sorts within each character category with EntryComparator. It then rebuilds the list in the
	 * order Chinese, English, digits, other; entries of any other category are not put back.
	 */
	private void sortEntries(List matchList) {
		Map categoryEntries = new HashMap();
		for (int i = 0; i < matchList.size(); i++) {
			ContactEntry entry = (ContactEntry) matchList.get(i);
			CharCategory category = entry.getCharType();
			if (categoryEntries.containsKey(category)) {
				List entries = (List) categoryEntries.get(category);
				entries.add(entry);
			} else {
				List entries = new ArrayList();
				entries.add(entry);
				categoryEntries.put(category, entries);
			}
		}

		EntryComparator cmp = new EntryComparator(this);
		for (Iterator localIterator = categoryEntries.keySet().iterator(); localIterator.hasNext();) {
			CharCategory curCategory = (CharCategory) localIterator.next();
			List categoryList = (List) categoryEntries.get(curCategory);
			Collections.sort(categoryList, cmp);
		}

		matchList.clear();
		if (categoryEntries.containsKey(CharCategory.CHAR_CN)) {
			matchList.addAll((List) categoryEntries.get(CharCategory.CHAR_CN));
		}
		if (categoryEntries.containsKey(CharCategory.CHAR_EN)) {
			matchList.addAll((List) categoryEntries.get(CharCategory.CHAR_EN));
		}
		if (categoryEntries.containsKey(CharCategory.CHAR_DIG)) {
			matchList.addAll((List) categoryEntries.get(CharCategory.CHAR_DIG));
		}
		if (categoryEntries.containsKey(CharCategory.CHAR_OTHER))
			matchList.addAll((List) categoryEntries.get(CharCategory.CHAR_OTHER));
	}

	private boolean matches(ContactEntry paramContactEntry, String paramString) {
		boolean bMatch = false;
		String address = paramContactEntry.getAddress();

		if (address != null) {
			if (CharCategory.CHAR_EN == paramContactEntry.getCharType()) {
				address = address.toLowerCase();
				// English names match only at the start of a word: for "john smith", "sm" is found
				// at 5, char 4 is a space, so it matches.
				int index = address.indexOf(paramString);
				if (index == 0) {
					bMatch = true;
					return bMatch;
				}
				// a match at the start of a later word
				while (index > 0) {
					if (address.charAt(index - 1) == ' ') {
						bMatch = true;
						return bMatch;
					}
					index = address.indexOf(paramString, index + 1);
				}
			} else {
				address = address.toLowerCase();
				if (address.contains(paramString)) {
					bMatch = true;
					return bMatch;
				}
			}
		}
		String pinyin = paramContactEntry.getPinyin();

		if ((pinyin != null) && (pinyin.contains(paramString))) {
			bMatch = true;
			return bMatch;
		}
		String pinyinAbbr = paramContactEntry.getPinyinAbbr();
		List matchPositions = paramContactEntry.getMatchPositions();

		if (pinyinAbbr != null) {
			for (int i = 0; i < matchPositions.size(); i++) {
				// Each match position p counts only if strMatch starts exactly at p in the
				// abbreviation.
				int index = pinyinAbbr.indexOf(paramString, ((Integer) matchPositions.get(i)).intValue());
				if (index == ((Integer) matchPositions.get(i)).intValue()) {
					bMatch = true;
					return bMatch;
				}
			}
			return bMatch;
		}
		return bMatch;
	}

	/**
	 * Groups entries by the uppercase first letter of their pinyin, then the English display name,
	 * else '#'. Each group is sorted with GroupComparator. It returns a new map whose lists share
	 * the live entries.
	 */
	public synchronized Map groupByInitial() {
		Map map = new HashMap();

		for (int i = 0; i < entries.size(); i++) {
			ContactEntry entry = (ContactEntry) entries.get(i);
			String pinyin = entry.getPinyin();
			if (!TextUtils.isEmpty(pinyin)) {
				putByInitial(map, entry, pinyin);
			} else if (entry.getCharType().equals(CharCategory.CHAR_EN)) {
				putByInitial(map, entry, entry.getAddress());
			} else {
				putByInitial(map, entry, "#");
			}
		}

		GroupComparator cmp = new GroupComparator(this);
		for (Iterator localIterator = map.keySet().iterator(); localIterator.hasNext();) {
			Character firstLetter = (Character) localIterator.next();
			List categoryList = (List) map.get(firstLetter);
			Collections.sort(categoryList, cmp);
		}

		return map;
	}

	private void putByInitial(Map map, ContactEntry entry, String pinyin) {
		Character ch = Character.valueOf(Character.toUpperCase(pinyin.charAt(0)));
		if (map.containsKey(ch)) {
			List entries = (List) map.get(ch);
			entries.add(entry);
		} else {
			List entries = new ArrayList();
			entries.add(entry);
			map.put(ch, entries);
		}
	}

	public synchronized void clear() {
		entries.clear();
		names.clear();
	}

	/**
	 * Not synchronized, so it may read the size while another thread changes the list.
	 */
	public int size() {
		return entries.size();
	}
}
