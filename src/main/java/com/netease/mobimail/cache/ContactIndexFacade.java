/*
 * Gives static access to one shared ContactIndex that lasts for the whole process; each method
 * forwards straight to it. The facade exposes only the add and replace variants without a hidden
 * argument. Contacts added through it therefore get e-mail entries only, never phone entries.
 * Thread safety comes from the index's own synchronized methods.
 */
package com.netease.mobimail.cache;

import com.netease.mobimail.db.entity.ContactCard;

import java.util.List;
import java.util.Map;

public final class ContactIndexFacade {
	private static ContactIndex index = new ContactIndex();

	public static void addContacts(List paramList, boolean paramBoolean) {
		index.addContacts(paramList, paramBoolean);
	}

	public static void addContact(ContactCard contact, boolean paramBoolean) {
		index.addContact(contact, paramBoolean);
	}

	public static void removeContacts(List contacts, boolean paramBoolean) {
		index.removeContacts(contacts, paramBoolean);
	}

	public static void removeEntriesByName(List names, boolean paramBoolean) {
		index.removeEntriesByName(names, paramBoolean);
	}

	public static void removeContact(ContactCard contact, boolean paramBoolean) {
		index.removeContact(contact, paramBoolean);
	}

	public static void replaceContacts(List paramList, boolean paramBoolean) {
		index.replaceContacts(paramList, paramBoolean);
	}

	public static void replaceContact(ContactCard contact, boolean paramBoolean) {
		index.replaceContact(contact, paramBoolean);
	}

	public static ContactEntry findEntry(String paramString) {
		return index.findEntry(paramString);
	}

	public static List search(String paramString) {
		return index.search(paramString);
	}

	public static Map groupByInitial() {
		return index.groupByInitial();
	}

	public static void clear() {
		index.clear();
	}

	public static int size() {
		return index.size();
	}
}
