/*
 * Handles the result of the version check started during launch navigation. A null result is
 * ignored; a FolderViewState is saved as update info only when none is stored or its level exceeds
 * the stored one's, e.g. stored level 2 and new level 3 replaces it, equal levels do not.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;

class LaunchAccountCallback implements ResultCallback {
    final LaunchNavigationRunnable runnable;

    LaunchAccountCallback(LaunchNavigationRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onEvent(Object data) {
        if(data != null) {
            FolderViewState newVinfo = (FolderViewState)data;
            FolderViewState currentVinfo = UICommand.getUpdateInfo();
            if(currentVinfo == null || currentVinfo != null && currentVinfo.getLevel() < newVinfo.getLevel()) {
                UICommand.saveUpdateInfo(newVinfo);
            }
        }
    }
}
