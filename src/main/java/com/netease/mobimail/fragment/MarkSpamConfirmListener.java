/*
 * Confirm action for refusing the open mail's sender. It starts loadFolderMails for the current
 * account with the sender's address and hands over a MarkSpamCallback, which does the actual move.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class MarkSpamConfirmListener implements DialogButtonListener {

    final MailReadFragment fragment;
    
    MarkSpamConfirmListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        UICommand.loadFolderMails(UICommand.getCurrentAccount(), fragment.mailMessage.getSender().getMailAddress(),
                new MarkSpamCallback(this));
        // The dialog closes right away, without waiting for the callback.
        dialog.dismiss();
    }

}
