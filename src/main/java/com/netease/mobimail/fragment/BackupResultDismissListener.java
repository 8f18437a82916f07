/*
 * Closes the backup result alert and records the backup, but only for code 0. It shows and stores
 * the current time as the last backup time, passes the account to UICommand.deleteAccountCleanup,
 * adds the account to the history list and calls init() to refresh.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class BackupResultDismissListener implements DialogButtonListener {

    final BackupResultCallback parent;
    final int resultCode;

    BackupResultDismissListener(BackupResultCallback parent, int resultCode) {
        this.parent = parent;
        this.resultCode = resultCode;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
        if (resultCode == 0) {
            long time = System.currentTimeMillis();
            parent.fragment.mTvLastBackupTime.setText(parent.fragment.getBackupTime(time));
            parent.account.setLastBackupTime(time);
            UICommand.deleteAccountCleanup(parent.account);
            // The contains check keeps the history list free of duplicates on repeat backups.
            if (!parent.fragment.mLstNeteaseFreeAccountHasBackupHistory.contains(parent.account)) {
                parent.fragment.mLstNeteaseFreeAccountHasBackupHistory.add(parent.account);
            }
            parent.fragment.init();
        }
    }
}
