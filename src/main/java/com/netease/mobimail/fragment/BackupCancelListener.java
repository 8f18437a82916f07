/*
 * Dialog button handler whose only action is dismissing the dialog it was pressed on, leaving
 * backup state untouched.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class BackupCancelListener implements DialogButtonListener {

    final PrefContactBackupFragment fragment;

    BackupCancelListener(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
    }
}
