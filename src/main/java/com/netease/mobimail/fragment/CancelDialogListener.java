/*
 * Cancel button handler for the empty-folder confirm dialog; it only dismisses the dialog.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class CancelDialogListener implements DialogButtonListener {

    final EmptyTrashClickListener parent;

    CancelDialogListener(EmptyTrashClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        // No count is recorded and no mail task starts on this path.
        dialog.dismiss();
    }
}
