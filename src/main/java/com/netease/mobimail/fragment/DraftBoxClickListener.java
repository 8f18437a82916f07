/*
 * Stores the current account's drafts folder name on the activity through setAccountAddress. It
 * then calls switchPage with the current index, 12 and the text "草稿邮件".
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;

class DraftBoxClickListener implements View.OnClickListener {

    final PrefFolderConfigFragment fragment;

    DraftBoxClickListener(PrefFolderConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MailAccount acc = fragment.mActivity.getCurrentAccount();
        fragment.mActivity.setAccountAddress(acc.getFolderNameByType(FolderType.DRAFT_BOX));
        fragment.mActivity.switchPage(fragment.mActivity.getCurrentIndex(), 12, "草稿邮件");
    }
}
