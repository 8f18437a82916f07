/*
 * Menu item handler for the mail read screen that maps the item id to reply, reply-all, forward or
 * re-edit, and records a usage count for the first three. It then refreshes the mail list and
 * drops the popup menu.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.netease.mobimail.activity.MailComposeActivity;
import com.netease.mobimail.module.stat.StatisticsManager;

/**
 * 邮件功能菜单列表监听器
 */
class ComposeMenuItemClickListener implements AdapterView.OnItemClickListener {
    final MailReadFragment fragment;

    ComposeMenuItemClickListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        // Switches on the row id, not the position; an id outside 1 to 4 starts nothing but still
        // runs the cleanup below.
        switch ((int) id) {
            // 回复
            case 1:
                MailComposeActivity.startReply(fragment.activity, fragment.mailId, false, fragment.folderName);
                StatisticsManager.getInstance().recordCount("op-reply-item", 1, new Object[0]);
                break;
            // 全部回复
            case 2:
                MailComposeActivity.startReply(fragment.activity, fragment.mailId, true, fragment.folderName);
                StatisticsManager.getInstance().recordCount("op-reply-all-item", 1, new Object[0]);
                break;
            // 转发
            case 3:
                fragment.forwardMail();
                StatisticsManager.getInstance().recordCount("op-forward-item", 1, new Object[0]);
                break;
            // 重新编辑
            case 4:
                MailComposeActivity.startResend(fragment.activity, fragment.mailId);
                break;
        }
        fragment.updateMailList();
        if (fragment.popupMenu != null) {
            fragment.popupMenu.dismiss();
        }
        // Set to null even when it was already null, so later code sees no popup menu open.
        fragment.popupMenu = null;
    }
}
