/*
 * Stores the current account's trash folder name on the activity through setAccountAddress. It
 * then calls switchPage with the current index, 12 and the text "已删除的邮件".
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;

class TrashBoxClickListener implements View.OnClickListener {

    final PrefFolderConfigFragment fragment;

    TrashBoxClickListener(PrefFolderConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MailAccount acc = fragment.mActivity.getCurrentAccount();
        fragment.mActivity.setAccountAddress(acc.getFolderNameByType(FolderType.TRASH_BOX));
        fragment.mActivity.switchPage(fragment.mActivity.getCurrentIndex(), 12, "已删除的邮件");
    }
}
