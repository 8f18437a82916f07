package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.FolderViewState;

class ConfirmToggleClickListener implements View.OnClickListener{
    final MailCenterListFragment fragment;
    /**
     * This is the state captured when the listener was built. It is not read again on click.
     */
    final FolderViewState settings;

    ConfirmToggleClickListener(MailCenterListFragment fragment,
            FolderViewState settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Unlike SettingToggleClickListener, the notice is updated before the state changes. The
        // download of the new version then starts.
        fragment.showUpdateNotice(false, settings);
        if (!settings.isHidden()) {
            settings.setVisible(false);
        }
        UICommand.saveUpdateInfo(settings);
        UICommand.startUpdateDownload(fragment.activity,settings);
    }

};
