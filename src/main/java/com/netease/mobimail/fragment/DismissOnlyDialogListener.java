/*
 * Dialog button handler that dismisses the dialog and does nothing else; its MailReadFragment
 * field is kept but not used in this class.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DismissOnlyDialogListener implements DialogButtonListener {

    final MailReadFragment fragment;
    
    DismissOnlyDialogListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

}
