/*
 * Opens the preferences from the settings button in the folder panel, recording a statistic first;
 * taps are ignored while the folder view is not shown.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

class SettingClickListener implements View.OnClickListener {

    final MailFolderFragment fragment;
    
    SettingClickListener(MailFolderFragment f) {
        this.fragment = f;
    }


    @Override
    public void onClick(View arg0) {
        if (fragment.activity.isFolderViewShown()) {
            StatisticsManager.getInstance().recordCount("op-setting", 1);
            fragment.activity.openPreferences();
        }
    }

}
