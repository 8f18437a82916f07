/*
 * Runnable posted when flags are cleared outside the refreshing state in the "flaged" mailbox. It
 * starts the removal animation through deleteMailsAndPickNext and leaves select mode. It then
 * reloads the list with updateMailList, resets the toolbar, ends the refreshing state if the list
 * is empty, and selects the returned row.
 */
package com.netease.mobimail.module.maillist;

import java.util.ArrayList;

class MailListFooterUpdateTask implements Runnable {
    final MailListActionHandler controller;
    final ArrayList mails;

    MailListFooterUpdateTask(MailListActionHandler controller, ArrayList mails) {
        this.controller = controller;
        this.mails = mails;
    }

    @Override
    public void run() {
        int pos = controller.deleteMailsAndPickNext(mails);
        controller.listView.setSelectMode(false);
        controller.listView.mailAdapter.clearSelectedMails();
        controller.listView.updateMailList();
        controller.resetToolbar();
        if (controller.listView.getMailList().size() <= 0)
            controller.activity.setListRefreshing(false);
        controller.selectMailAt(pos);
    }
}
