/*
 * Confirm-button handler for the backup prompt. It keeps the account chosen earlier and, when
 * pressed, closes the dialog and starts the backup for that account.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.widget.DialogButtonListener;

class BackupConfirmListener implements DialogButtonListener {

    final PrefContactBackupFragment fragment;

    final MailAccount account;

    BackupConfirmListener(PrefContactBackupFragment fragment, MailAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
        fragment.doBackup(account);
    }
}
