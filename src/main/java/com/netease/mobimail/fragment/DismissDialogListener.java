/*
 * Dialog button handler that just dismisses the given dialog; the MailReadFragment passed to the
 * constructor is stored but never read here.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DismissDialogListener implements DialogButtonListener {

    final MailReadFragment fragment;
    
    DismissDialogListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
