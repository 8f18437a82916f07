/*
 * Switch listener that turns notifications for the fragment's account on or off and shows or hides
 * the folder list to match. It then hands the account to UICommand.deleteAccountCleanup.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

class NotificationToggleListener implements SwitchStateListener {
    final PrefNotificationFragment fragment;

    NotificationToggleListener(PrefNotificationFragment f) { this.fragment = f; } 
    
    @Override
    public void onToggle(boolean checked) {
        // With no account, only the result flag below is set; notification_folders_update is
        // recorded in both cases.
        if (fragment.mAccount != null) {
            fragment.mAccount.setEnabled(checked);
            fragment.setFoldersVisibility(checked);
            UICommand.deleteAccountCleanup(fragment.mAccount);
        }
        fragment.addResult("notification_folders_update", true);
    } 
}
