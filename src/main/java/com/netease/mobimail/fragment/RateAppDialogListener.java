/*
 * Button handler for the no-store alert shown by RateAppClickListener. It dismisses the dialog and
 * sets the lock manager unlocked, undoing the lock set before the store launch attempts.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.module.lock.LockManager;
import com.netease.mobimail.widget.DialogButtonListener;

class RateAppDialogListener implements DialogButtonListener {
    final RateAppClickListener owner;

    RateAppDialogListener(RateAppClickListener fragment) {
        super();
        owner = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        LockManager.getInstance().setLocked(false);
    }

    
}
