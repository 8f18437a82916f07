/*
 * Handles the inbox toggle: when the mail list is showing a mailbox other than "INBOX", it records
 * the "op-back-to-inbox" count and asks the fragment to show the inbox.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.widget.ToggleListener;

class BackToInboxListener implements ToggleListener {

    final MailCenterListFragment fragment;

    BackToInboxListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggle(boolean showTip) {
        // equals is called on the key, so getCurMailboxKey must not return null here; when the
        // inbox is already shown the toggle does nothing at all.
        if (!fragment.getMailListView().getCurMailboxKey().equals("INBOX")) {
            //record
            StatisticsManager.getInstance().recordCount(
                    "op-back-to-inbox", 1, new Object[0]);
            // showTip is passed through unchanged to the fragment.
            fragment.showInbox(showTip);
        }
    }

};
