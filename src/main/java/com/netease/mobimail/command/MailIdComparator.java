/*
 * Comparator for Long mail ids that puts larger ids first; FolderPageSyncTask uses it to sort
 * server ids before scanning them.
 */
package com.netease.mobimail.command;

import java.util.Comparator;

class MailIdComparator implements Comparator {
  final FolderPageSyncTask owner;

  MailIdComparator(FolderPageSyncTask owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object left, Object right) {
    return compareIds((Long) left, (Long) right);
  }

  public int compareIds(Long id1, Long id2) {
    // Larger ids sort first: compare(3, 7) is positive.
    return Long.compare(id2, id1);
  }
}
