/*
 * Button handler for the missing-browser alert raised by LegalClickListener; any button index
 * simply dismisses the dialog.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class BrowserMissingDismissListener implements DialogButtonListener {
    final LegalClickListener owner;

    BrowserMissingDismissListener(LegalClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
