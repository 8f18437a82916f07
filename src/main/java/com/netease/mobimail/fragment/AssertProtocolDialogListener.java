/*
 * Dialog button handler for the server settings fragment. It closes the dialog first and then
 * calls the fragment's assertProtocol, whichever button index was pressed.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class AssertProtocolDialogListener implements DialogButtonListener {
    final PrefServerFragment fragment;

    AssertProtocolDialogListener(PrefServerFragment f) { this.fragment = f; } 
    
    @Override
    public void onButtonClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        fragment.assertProtocol();
    }

    
}
