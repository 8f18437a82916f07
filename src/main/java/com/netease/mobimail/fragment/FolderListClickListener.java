/*
 * Click handler for the folder-list button. It does nothing while the guide tip popup is showing.
 * On a non-large screen with the list view shown, it refreshes the folder fragment. On a large
 * screen with the left view open, it opens the left view. Either action also records one
 * "op-enter-folder-list" count.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.util.UiUtils;

/**
 * @description 进入文件夹列表页面
 */
class FolderListClickListener implements View.OnClickListener {
    final MailCenterListFragment fragment;

    FolderListClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View btn) {
        if (!TipPopup.getInstance().isShowing(fragment.activity)) {
            if (!UiUtils.isLargeScreen(fragment.activity) && fragment.activity.isListViewShown()) {
                StatisticsManager.getInstance().recordCount("op-enter-folder-list", 1, new Object[0]);
                fragment.activity.refreshFolderFragment(true);
            } else if (UiUtils.isLargeScreen(fragment.activity) && fragment.activity.isLeftViewOpen()) {
                StatisticsManager.getInstance().recordCount("op-enter-folder-list", 1, new Object[0]);
                fragment.activity.openLeftView();
            }
        }
    }
}
