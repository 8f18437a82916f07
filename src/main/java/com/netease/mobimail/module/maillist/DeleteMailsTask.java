/*
 * Runnable that MailListActionHandler posts 100 ms after action 5. It first calls
 * deleteMailsAndPickNext, which starts the removal animation and returns the row to select next,
 * and leaves select mode. It then moves the mails with UICommand.moveMailsToFolder, updates the
 * list and selects that row last.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.command.UICommand;

import java.util.ArrayList;

class DeleteMailsTask implements Runnable {
    final MailListActionHandler controller;
    final ArrayList mails;

    DeleteMailsTask(MailListActionHandler controller, ArrayList mails) {
        this.controller = controller;
        this.mails = mails;
    }

    @Override
    public void run() {
        int pos = controller.deleteMailsAndPickNext(this.mails);
        controller.listView.setSelectMode(false);
        controller.listView.mailAdapter.clearSelectedMails();
        // While refreshing, the summaries are resolved through refreshMailSummaries before the
        // move. The mails are then dropped from the in-memory list rather than reloaded, and an
        // emptied list shows the no-result footer.
        if (controller.listView.isRefreshing()) {
            ArrayList tmpMails = controller.listView
                    .refreshMailSummaries(this.mails);
            UICommand.moveMailsToFolder(controller.listView.mailboxKey,
                    tmpMails);
            controller.removeMailsFromList(this.mails);
            controller.listView.mailAdapter.notifyDataSetChanged();
            controller.resetToolbar();
            if (controller.listView.getMailList().size() <= 0)
                controller.listView.getFooterManager().showSearchNoResult();
        } else {
            UICommand.moveMailsToFolder(controller.listView.mailboxKey,
                    this.mails);
            controller.listView.updateMailList();
            controller.resetToolbar();
            if (controller.listView.getMailList().size() <= 0)
                controller.activity.setListRefreshing(false);
        }
        // Selection comes last, using the position computed before the list changed; -1 selects
        // nothing, or shows the empty read pane on large screens when no mail is current.
        controller.selectMailAt(pos);
    }
}
