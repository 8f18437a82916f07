/*
 * Holds SyncTask contacts per account id in two parallel static maps: one keeps a list of the
 * names already seen, the other the contacts themselves, kept sorted by ContactComparator after
 * each add. A name already in the names list blocks a second contact with that name. Every public
 * method is static synchronized, so all of them share the class lock, and the private helpers
 * re-enter it.
 */
package com.netease.mobimail.cache;

import android.text.TextUtils;

import com.netease.mobimail.db.entity.SyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ContactCache {
	private static HashMap contacts = new HashMap();
	private static HashMap contactNames = new HashMap();
	private static Comparator comparator = new ContactComparator();

	/**
	 * Returns the live name list for the account, creating an empty one on first use; it is the
	 * duplicate filter for contacts.
	 */
	private synchronized static List namesFor(long accId) {
		if (!ContactCache.contactNames.containsKey(accId)) {
			List alcontact = new ArrayList();
			ContactCache.contactNames.put(accId, alcontact);
		}
		return ((List) ContactCache.contactNames.get(accId));
	}

	private synchronized static List contactsFor(long accId) {
		if (!ContactCache.contacts.containsKey(accId)) {
			List alcontact = new ArrayList();
			ContactCache.contacts.put(accId, alcontact);
		}
		return ((List) ContactCache.contacts.get(accId));
	}

	/**
	 * The name list and the contact list grow together, so they stay the same length. The sort
	 * runs even when the contact was a duplicate and nothing was added.
	 */
	public synchronized static void addContact(long accId, SyncTask contact) {
		List naList = namesFor(accId);
		if (!naList.contains(contact.getName())) {
			naList.add(contact.getName());
			contactsFor(accId).add(contact);
		}
		sortList(contactsFor(accId));
	}

	/**
	 * Same duplicate check as addContact, but sorts once after the whole batch instead of after
	 * each contact.
	 */
	public synchronized static void addContacts(long accId, List contactList) {
		List naList = namesFor(accId);
		List cList = contactsFor(accId);
		Iterator localIterator = contactList.iterator();
		while (localIterator.hasNext()) {
			SyncTask contact = (SyncTask) localIterator.next();
			if (!naList.contains(contact.getName())) {
				naList.add(contact.getName());
				cList.add(contact);
			}
		}

		sortList(cList);
	}

	public synchronized static void sortContacts(long accId) {
		sortList(contactsFor(accId));
	}

	public synchronized static void sortList(List list) {
		Collections.sort(list, ContactCache.comparator);
	}

	/**
	 * Uses List.contains, so the match is exact and case-sensitive, unlike findByName.
	 */
	public synchronized static boolean containsName(long accId, String contactName) {
		List naList = namesFor(accId);
		return naList.contains(contactName);
	}

	/**
	 * Returns a new list, so callers can change it freely. A null or empty prefix returns every
	 * contact of the account; otherwise the prefix test is case-sensitive.
	 */
	public synchronized static List filterByPrefix(long accId, String prefix) {
		List rsList = new ArrayList();
		List cList = contactsFor(accId);

		if (!TextUtils.isEmpty(prefix)) {
			for (Iterator localIterator = cList.iterator(); localIterator.hasNext();) {
				SyncTask contact = (SyncTask) localIterator.next();
				if (contact.getName().startsWith(prefix))
					rsList.add(contact);
			}
		} else {
			rsList.addAll(cList);
		}

		return rsList;
	}

	/**
	 * Returns the first contact whose name equals name ignoring case, in sorted order. It returns
	 * null for an empty name or when none matches.
	 */
	public synchronized static SyncTask findByName(long accId, String name) {
		SyncTask contacts = null;
		List localList = contactsFor(accId);
		if (!TextUtils.isEmpty(name)) {
			Iterator localIterator = localList.iterator();

			do {
				if (!localIterator.hasNext())
					break;
				SyncTask contact = (SyncTask) localIterator.next();
				if (!contact.getName().equalsIgnoreCase(name))
					continue;
				contacts = contact;
				break;
			} while (true);
		}

		return contacts;
	}

	/**
	 * Drops both lists, so later calls for this account start from empty lists.
	 */
	public synchronized static void removeAccount(long accId) {
		contacts.remove(accId);
		contactNames.remove(accId);
	}
}
