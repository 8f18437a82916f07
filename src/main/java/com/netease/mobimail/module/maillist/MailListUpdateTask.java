/*
 * Runnable posted when flags are cleared in the "flaged" mailbox while refreshing. After
 * deleteMailsAndPickNext starts the animation, it leaves select mode and drops the mails from the
 * in-memory list instead of reloading. If nothing remains it shows the no-result footer, then it
 * selects the returned row.
 */
package com.netease.mobimail.module.maillist;

import java.util.ArrayList;

class MailListUpdateTask implements Runnable {
    final MailListActionHandler controller;
    final ArrayList mails;

    MailListUpdateTask(MailListActionHandler controller, ArrayList mails) {
        this.controller = controller;
        this.mails = mails;
    }

    @Override
    public void run() {
        int pos = controller.deleteMailsAndPickNext(mails);
        controller.listView.setSelectMode(false);
        controller.listView.mailAdapter.clearSelectedMails();
        controller.removeMailsFromList(mails);
        controller.resetToolbar();
        if (controller.listView.getMailList().size() <= 0)
            controller.listView.getFooterManager().showSearchNoResult();
        controller.selectMailAt(pos);
    }
}
