/*
 * Range-change listener for the list. Moves and inserts are passed to the NotificationHelper of
 * the list's activity, and an insert also clears the list's syncTask.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.listener.RangeChangeListener;
import com.netease.mobimail.module.cache.NotificationHelper;

class MailListDataCallback implements RangeChangeListener {

        MailListDataCallback(MailListView listView) {
            this.listView = listView;
        }
        MailListView listView;

        @Override
        public void onRangeMoved(int emailId, int start, int count) {
            NotificationHelper.getInstance(listView.activity)
                    .showAutoSending(emailId, start, count);
        }

        @Override
        public void onRangeInserted(int start, int count) {
            // The notice is skipped when start + count is 0, for example (0, 0). syncTask is
            // cleared either way.
            if (start + count > 0) {
                NotificationHelper.getInstance(listView.activity)
                        .showAutoSendResult(start, count);
            }
            listView.syncTask = null;
        }

        @Override
        public void onDataChanged() {

        }
    }
