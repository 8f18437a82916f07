/*
 * Reacts to mail operation events for the list view. Both handlers drop events whose account isn't
 * the current one or whose text isn't the list's mailboxKey. onMailRemoved dispatches on the event
 * type to update rows, the list or the footer. onMailAdded treats the type as an error code.
 * hasUnread is set when a fetch returns mail, and the next onMailAdded clears it.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.FetchStats;
import com.netease.mobimail.listener.MailEvent;
import com.netease.mobimail.listener.MailOperationListener;
import com.netease.mobimail.util.UiUtils;

class MailEventHandler implements MailOperationListener {

    MailEventHandler(MailListView listView) {
        this.listView = listView;
        hasUnread = false;
    }
    MailListView listView;
    private boolean hasUnread;

    @Override
    public void onMailRemoved(MailEvent event) {
        // The account is compared by reference, so it must be the very object
        // UICommand.getCurrentAccount returns.
        if (event.getMail() != UICommand.getCurrentAccount()
                || !listView.mailboxKey.equals(event.getText())) {
            return;
        }
        switch (event.getType()) {
        case 4098:
            // The payload must be a non-null Long here, because unboxing a null throws
            // NullPointerException.
            long gid = (Long) event.getPayload();
            listView.onMailItemRead(gid);
            break;
        case 4097:
            // Types 4097 and 4102 are handled identically.
            listView.updateMailList();
            listView.footerManager.showLoadMore();
            break;
        case 4102:
            listView.updateMailList();
            listView.footerManager
                .showLoadMore();
            break;
        case 4111:
            final FetchStats fstats = (FetchStats) event.getPayload();
            // A null FetchStats leaves both hasUnread and the footer untouched.
            if (fstats != null) {
                if (fstats.getFetchedCount() > 0) {
                    hasUnread = true;
                }
                listView.footerManager.onLoadResult(fstats);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onMailAdded(MailEvent event) {

        // The pageOffset decrement and the hasUnread reset happen before the account and mailbox
        // filter, so they apply to every event, matching or not.
        if (listView.pageOffset > 0) {
            listView.pageOffset--;
        }
        boolean unread = hasUnread;
        hasUnread = false;
        if (event.getMail() != UICommand.getCurrentAccount()
                || !listView.mailboxKey.equals(event.getText())) {
            return;
        }
        listView.checkReadLoadFailure(false);
        final int errcode = event.getType();
        // Type 0 skips all error handling. Type 17 shows the SD-card error dialog; any other code
        // goes to the generic error message.
        if (0 != errcode) {
            if (17 == errcode) {
                UiUtils.showChoiceDialog(listView.activity, null,
                        listView.activity.getString(R.string.sdcard_error),
                        listView.activity.getString(R.string.dialog_button_ok),
                        null, null, null);
            } else {
                UICommand.showErrorMessage(listView.activity,
                        UICommand.getCurrentAccount(), errcode);
            }
            // After an error, a footer still showing load-more progress is put back to the plain
            // load-more text.
            if (listView.footerManager.isLoadMoreShown()) {
                listView.footerManager.showLoadMore();
            }
        }
    }
}
