/*
 * Dialog button handler that dismisses the dialog and then calls the server settings fragment's
 * doVerify, ignoring which button index triggered it.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DoVerifyDialogListener implements DialogButtonListener {
    final PrefServerFragment fragment;

    DoVerifyDialogListener(PrefServerFragment f) { this.fragment = f; } 
    
    @Override
    public void onButtonClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        fragment.doVerify();
    }

    
}
