/*
 * Handles a tap on a folder in the dialog that MailListActionHandler opens for action 4. It
 * dismisses the dialog, starts the removal animation, computes the next row and leaves select
 * mode. It then counts the move as single or multi and moves the mails with UICommand.moveMails.
 * While refreshing, the summaries are resolved and the mails dropped from the in-memory list; in a
 * flagged list the reload waits for MoveDoneCallback; otherwise the list reloads at once. The
 * computed row is selected last.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;

import com.netease.mobimail.adapter.MoveToFolderAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

import java.util.ArrayList;

class MoveFolderListener implements ItemClickListener {
    final MailListActionHandler controller;
    final ArrayList mails;
    /**
     * Supplies the MailFolder at the tapped position; its key becomes the destination path.
     */
    final MoveToFolderAdapter dialog;
    final boolean multiSelect;

    MoveFolderListener(MailListActionHandler controller, ArrayList mails,
            MoveToFolderAdapter dialog, boolean multiSelect) {
        this.controller = controller;
        this.mails = mails;
        this.dialog = dialog;
        this.multiSelect = multiSelect;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        UiUtils.dismissDialog();
        // Must run before the list changes, because it reads the mails' current indexes.
        int pos = controller.deleteMailsAndPickNext(this.mails);
        controller.listView.setSelectMode(false);
        controller.listView.mailAdapter.clearSelectedMails();
        String folderPath = ((MailFolder) this.dialog.getItem(position))
                .getKey();
        String recordName = this.multiSelect ? "op-move-multi"
                : "op-move-single";
        if (recordName != null) {
            StatisticsManager.getInstance().recordCount(recordName, 1, new Object[0]);
        }
        if (controller.listView.isRefreshing()) {
            ArrayList actualMails = controller.listView
                    .refreshMailSummaries(mails);
            UICommand.moveMails(controller.listView.mailboxKey,
                    folderPath, actualMails, null);
            controller.removeMailsFromList(mails);
            controller.resetToolbar();
            if (controller.listView.getMailList().size() <= 0)
                controller.listView.getFooterManager().showSearchNoResult();
        } else if (controller.listView.isFlagged()) {
            // Here the reload and toolbar reset run from MoveDoneCallback after the move reports
            // back, not straight away.
            UICommand.moveMails(controller.listView.mailboxKey,
                    folderPath, mails, new MoveDoneCallback(this));
        } else {
            UICommand.moveMails(controller.listView.mailboxKey,
                    folderPath, mails, null);
            controller.listView.updateMailList();
            controller.resetToolbar();
        }
        controller.selectMailAt(pos);
    }
}
