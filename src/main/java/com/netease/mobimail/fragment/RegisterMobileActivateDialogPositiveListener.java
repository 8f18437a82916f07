/*
 * Closes this dialog and then opens the reactivation confirmation, so reactivating needs two
 * confirmations in a row.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * "Activate again" on the number-has-a-mailbox message.
 */
class RegisterMobileActivateDialogPositiveListener implements DialogButtonListener {
    final RegisterMobileFragment fragment;

    RegisterMobileActivateDialogPositiveListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismissed first, so the two dialogs are never shown stacked.
        fragment.showReactivateDialog();
    }
}
