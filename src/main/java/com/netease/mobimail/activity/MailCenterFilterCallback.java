/*
 * Passes a change to an account's mail properties back to MailCenterActivity. It syncs the changed
 * properties first. It then reloads the list only when the change is for the current account and
 * touches nothing but the mailbox the activity shows.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.FilterCallback;

import java.util.Map;

class MailCenterFilterCallback implements FilterCallback {

    final MailCenterActivity activity;

    MailCenterFilterCallback(MailCenterActivity mailcenteractivity) {
        activity = mailcenteractivity;
    }

    @Override
    public boolean matches(MailAccount mailaccount, Map map) {
        UICommand.syncMailProperties(mailaccount, map, new ComposeDataCallback(this));
        MailAccount currentAccount = UICommand.getCurrentAccount();
        boolean result;
        // All checks must pass: the activity is not paused, the account ids match, and the map
        // holds exactly one entry, keyed by the current mailbox. A map with two entries returns
        // false without a reload.
        if (!activity.paused && currentAccount.getAccountId().equals(mailaccount.getAccountId()) && map.size() == 1 && map.containsKey(activity.getCurrentMailboxKey())) {
            activity.listFragment.reloadList();
            result = activity.isListViewShown();
        } else {
            result = false;
        }
        return result;
    }

}
