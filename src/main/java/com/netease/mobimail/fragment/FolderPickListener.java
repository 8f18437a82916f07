/*
 * Item handler for the move-to-folder list: it moves the current mail into the picked folder,
 * flags the fragment for refresh, reports state 4 to the activity and updates the list.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.adapter.MoveToFolderAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动到文件夹列表点击监听器
 */
class FolderPickListener implements ItemClickListener {
    final MailReadFragment fragment;
    final MoveToFolderAdapter adapter;

    FolderPickListener(MailReadFragment fragment, MoveToFolderAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        // 关闭菜单
        UiUtils.dismissDialog();

        // The adapter item at this position is cast to MailFolder; its key names the target
        // folder.
        String folderKey = ((MailFolder) adapter.getItem(position)).getKey();
        List mailIds = new ArrayList();
        // moveMails takes a list, so the single mail's delegate is wrapped in one.
        mailIds.add(fragment.mailMessage.getDelegate());

        UICommand.moveMails(fragment.mailMessage.getMailboxKey(), folderKey, mailIds, null);

        // 已移动邮件
        fragment.needsRefresh = true;
        fragment.activity.updateMailState(4, fragment.mailMessage.getId());
        // On large screens the mail stays open; only smaller screens close it.
        if (!UiUtils.isLargeScreen(fragment.activity)) {
            // 关闭邮件详情
            fragment.closeMail();
        }
        fragment.updateMailList();
        fragment.notifyListChanged();
    }
}
