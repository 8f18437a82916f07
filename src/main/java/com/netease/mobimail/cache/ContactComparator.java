/*
 * Orders SyncTask contacts for ContactCache. A higher offset comes first. At equal offsets, a task
 * with flag one set comes before one without it. Tasks with the flag set are ordered by ascending
 * id, and tasks without it by descending id.
 */
package com.netease.mobimail.cache;

import com.netease.mobimail.db.entity.SyncTask;

import java.util.Comparator;

final class ContactComparator implements Comparator {
	public int compare(Object paramObject1, Object paramObject2) {
		return compareContacts((SyncTask) paramObject1, (SyncTask) paramObject2);
	}

	public int compareContacts(SyncTask paramSyncTask1, SyncTask paramSyncTask2) {
		// Stays -1 when task 1's offset is greater, or when offsets are equal and only task 1 has
		// flag one set.
		int flag = -1;
		if (paramSyncTask1.getOffset() <= paramSyncTask2.getOffset()) {
			if (paramSyncTask1.getOffset() < paramSyncTask2.getOffset()) {
				flag = 1;
			} else if (!paramSyncTask1.isFlagOneSet() || paramSyncTask2.isFlagOneSet()) {
				if ((paramSyncTask2.isFlagOneSet()) && (!paramSyncTask1.isFlagOneSet())) {
					flag = 1;
				} else if ((paramSyncTask1.isFlagOneSet()) && (paramSyncTask2.isFlagOneSet())) {
					flag = Long.compare(paramSyncTask1.getId(), paramSyncTask2.getId());
				} else {
					// Neither flag is set here, so the operands are swapped and the ids run
					// descending: ids 5 and 9 give +1, so 9 sorts first.
					flag = Long.compare(paramSyncTask2.getId(), paramSyncTask1.getId());
				}
			}
		}

		return flag;
	}
}
