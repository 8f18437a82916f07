/*
 * Dialog button handler for the server settings fragment that only dismisses the dialog, for every
 * button index passed in.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class ServerDismissListenerC implements DialogButtonListener {
    final PrefServerFragment fragment;

    ServerDismissListenerC(PrefServerFragment f) { this.fragment = f; } 
    
    @Override
    public void onButtonClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    
}
