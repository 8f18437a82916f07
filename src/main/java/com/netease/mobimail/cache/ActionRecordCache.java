/*
 * Keeps in-memory lists of MailFolderState records per folder and checks whether a message matches
 * any of them. The single shared instance holds one map from folder id to list, and each instance
 * method locks the same private object around it. matchesAny and matches are static and take no
 * lock.
 */
package com.netease.mobimail.cache;

import com.netease.mobimail.db.entity.MailFolderState;
import com.netease.mobimail.db.entity.MailMessageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ActionRecordCache {
	private static ActionRecordCache cache;
	private byte[] lock = new byte[0];

	/**
	 * Folder id (boxed long) to that folder's record list.
	 */
	private HashMap recordsById = new HashMap();

	private ActionRecordCache() {
	}

	public synchronized static ActionRecordCache getInstance() {
		if (cache == null)
			cache = new ActionRecordCache();
		return cache;
	}

	/**
	 * Returns the live list, storing a new empty one on a miss, so even a lookup adds a key;
	 * callers hold lock.
	 */
	private List recordsFor(long folderId) {
		List records;
		if (recordsById.containsKey(folderId))
			records = (List) recordsById.get(folderId);
		else {
			records = new ArrayList();
			recordsById.put(folderId, records);
		}
		return records;
	}

	public void addRecords(List<MailFolderState> records) {
		synchronized (lock) {
			for (MailFolderState rec : records) {
				addRecord(rec);
			}
		}

	}

	public void addRecord(MailFolderState record) {
		synchronized (lock) {
			recordsFor(record.getFolderId()).add(record);
		}

	}

	/**
	 * Matches are gathered first and removed afterwards, because removing while the for-each loop
	 * iterates the list would throw.
	 */
	public void removeRecords(long folderId, int count, String address) {
		synchronized (lock) {
			List records = recordsFor(folderId);
			List removeRecords = new ArrayList();
			for (MailFolderState record : (List<MailFolderState>) records) {
				if ((record.getMessageCount()==count)
						&& (record.getAddress().equals(address))) {
					removeRecords.add(record);
				}
			}
			records.removeAll(removeRecords);
		}

	}

	public boolean hasMatchingRecord(long folderId,
			MailMessageData message) {
		boolean result = false;
		synchronized (lock) {
			List records = recordsFor(folderId);
			result = matchesAny(message, records);
		}
		return result;
	}

	public static boolean matchesAny(MailMessageData message,
			List<MailFolderState> records) {
		boolean result = false;
		for (MailFolderState record : records) {
			if (matches(message, record)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean matches(MailMessageData message,
			MailFolderState record) {
		boolean result = false;
		// Only records with a message count of exactly 1 can match, and only if the sender's mail
		// address equals the record's address; a message with no sender never matches.
		if (1 == record.getMessageCount()) {
			if ((message.getSender() != null)
					&& (record.getAddress().equals(message.getSender()
							.getMailAddress())))
				result = true;
		} else {
			result = false;
		}
		return result;
	}

}
