/*
 * Hides the update notice: it hides the stored state if needed, saves it, and then updates the
 * fragment's notice with that saved state.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;

class SettingToggleClickListener implements View.OnClickListener{
    final MailCenterListFragment fragment;
    SettingToggleClickListener(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getUpdateInfo must not return null, since it is used at once.
        FolderViewState info = UICommand.getUpdateInfo();
        if (!info.isHidden()) {
            info.setVisible(false);
        }
        UICommand.saveUpdateInfo(info);
        // The notice is updated after the save.
        fragment.showUpdateNotice(false, info);
    }
    
};
