/*
 * Dialog button handler that just dismisses the pressed dialog; it stores the fragment but changes
 * no backup state.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class ContactBackupDismissListener implements DialogButtonListener {

    final PrefContactBackupFragment fragment;

    ContactBackupDismissListener(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
    }
}
