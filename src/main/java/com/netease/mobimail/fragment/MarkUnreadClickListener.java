/*
 * Handler for the batch mark-unread button. It passes position 0, a new empty list and the flags
 * false and true to the mail list view's setItemsChecked, then records one "op-mark-unread-multi"
 * count.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.ArrayList;

/**
 * 批量标记为未读按钮
 */
class MarkUnreadClickListener implements View.OnClickListener {
    final MailCenterListFragment fragment;

    MarkUnreadClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ArrayList list = new ArrayList();
        fragment.getMailListView().setItemsChecked(0, list, false, true);
        StatisticsManager.getInstance().recordCount("op-mark-unread-multi", 1, new Object[0]);
    }
}
