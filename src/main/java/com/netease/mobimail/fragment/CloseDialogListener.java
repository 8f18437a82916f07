/*
 * Dialog button handler whose only action is to dismiss the dialog it receives; the held
 * MailReadFragment is not used by this class.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class CloseDialogListener implements DialogButtonListener {

    final MailReadFragment fragment;
    
    CloseDialogListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
