/*
 * Dialog button handler for the server settings fragment that only dismisses the dialog; the
 * fragment reference is kept but unused here.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class ServerCancelDialogListener implements DialogButtonListener {

    final PrefServerFragment fragment;

    ServerCancelDialogListener(PrefServerFragment f) { this.fragment = f; } 
    
    @Override
    public void onButtonClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    
}
