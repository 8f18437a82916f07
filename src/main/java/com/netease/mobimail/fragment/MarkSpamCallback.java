/*
 * Result callback used when refusing a sender. On status 0 it moves the open mail from its folder
 * into the current account's spam folder, then flags the read fragment for refresh, closes the
 * mail, updates the list and notifies listeners. Preview and cancel are ignored, and any non-zero
 * status does nothing.
 */
package com.netease.mobimail.fragment;

import android.text.TextUtils;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

class MarkSpamCallback implements PickerCallback {

    final MarkSpamConfirmListener owner;
    
    MarkSpamCallback(MarkSpamConfirmListener owner) {
        this.owner = owner;
    }
    @Override
    public void onPreview(Object obj) {

    }

    @Override
    public void onResult(int status, Object obj) {
        if (status == 0) {
            StatisticsManager.getInstance().recordCount("op-refuse-mail-address", 1);
            String fromFolder = owner.fragment.mailMessage.getMailboxKey();
            String toFolder = UICommand.getCurrentAccount().getFolderNameByType(FolderType.SPAM_BOX);
            // Both folder names must be non-empty; if either is missing, nothing moves and the
            // mail stays open.
            if (!TextUtils.isEmpty(toFolder) && !TextUtils.isEmpty(fromFolder)) {
                // moveMails receives a one-item raw list holding the message's delegate, with null
                // as its last argument.
                List uids = new ArrayList();
                uids.add(owner.fragment.mailMessage.getDelegate());
                UICommand.moveMails(fromFolder, toFolder, uids, null);
                owner.fragment.needsRefresh = true;
                owner.fragment.closeMail();
                owner.fragment.updateMailList();
                owner.fragment.notifyListChanged();
            }
        }
    }

    @Override
    public void onCancel() {
    }

}
