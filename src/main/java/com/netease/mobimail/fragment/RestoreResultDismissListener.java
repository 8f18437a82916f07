/*
 * Button handler for the restore result alert; it only dismisses the dialog, with no follow-up
 * work on success or failure.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class RestoreResultDismissListener implements DialogButtonListener {

    final RestoreResultCallback parent;

    RestoreResultDismissListener(RestoreResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
    }
}
