/*
 * Builds a confirm message that names the current folder's label, and shows a confirm dialog whose
 * buttons are ConfirmDialogListener and CancelDialogListener.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.UiUtils;

class EmptyTrashClickListener implements View.OnClickListener{

    final MailCenterListFragment fragment;

    EmptyTrashClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String text;
        // The label is looked up on the current account by using the mailbox key read at click
        // time.
        text = "您将彻底删除" + UICommand.getCurrentAccount().getFolderLabel(fragment.mailListView.getCurMailboxKey())+ "中的所有邮件，确定清空吗？";
        UiUtils.showConfirmDialog(fragment.activity, true, "清空邮件", text,
                new ConfirmDialogListener(this),
                new CancelDialogListener(this));
        
    }
    
};
