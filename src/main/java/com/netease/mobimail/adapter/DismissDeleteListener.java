/*
 * Dismisses the dialog and then closes the adapter's host screen with UICommand's transition,
 * whichever button was pressed.
 */
package com.netease.mobimail.adapter;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.DialogButtonListener;

class DismissDeleteListener implements DialogButtonListener {

    final AttachDownloadAdapter owner;

    DismissDeleteListener(AttachDownloadAdapter ownerClass) {
        owner = ownerClass;
    }

    public void onButtonClick(DialogInterface dialog, int buttonId) {
        dialog.dismiss();
        UICommand.finishWithTransition(owner.callback.getHost());
    }
}
