/*
 * Notified of whole-data changes and of ranges inserted or moved, given a start and a count.
 */
package com.netease.mobimail.listener;

public interface RangeChangeListener {
  void onDataChanged();

  void onRangeInserted(int from, int count);

  void onRangeMoved(int from, int to, int count);
}
