/*
 * Sorts SyncTask entries by offset from highest to lowest, and entries with equal offsets by
 * ascending name; compare casts both arguments to SyncTask, so any other element type throws
 * ClassCastException.
 */
package com.netease.mobimail.database;

import com.netease.mobimail.db.entity.SyncTask;

import java.util.Comparator;

class AutoMatchDomainComparator implements Comparator {
    final DBManager dbManager;

    AutoMatchDomainComparator(DBManager dbmanager) {
        dbManager = dbmanager;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByCountThenName((SyncTask) o, (SyncTask) o1);
    }

    public int compareByCountThenName(SyncTask left, SyncTask right) {

        if (left.getOffset() > right.getOffset())
            return -1;
        if (left.getOffset() < right.getOffset())
            return 1;
        else
            return left.getName().compareTo(right.getName());
    }
}
