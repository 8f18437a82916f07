/*
 * Confirm button handler for the empty-folder dialog: it dismisses the dialog, records "op-empty",
 * then passes the current account and current mailbox key to UICommand.loadMailContentTask, with
 * EmptyResultCallback as the callback.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.widget.DialogButtonListener;

class ConfirmDialogListener implements DialogButtonListener{

    final EmptyTrashClickListener parent;

    ConfirmDialogListener(EmptyTrashClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        //record
        StatisticsManager.getInstance().recordCount(
                "op-empty", 1, new Object[0]);
        // The mailbox key is read through parent.fragment at click time, so it is the mailbox
        // shown when the user confirms.
        UICommand.loadMailContentTask(UICommand.getCurrentAccount(),
                parent.fragment.mailListView.getCurMailboxKey(),
                new EmptyResultCallback(this));
    }
    
};
