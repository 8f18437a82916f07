/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.netease.mobimail.util;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

final class DismissDialogListener implements DialogButtonListener {
    @Override
    public void onButtonClick(DialogInterface dialog, int buttonId) {
        dialog.dismiss();
    }
}
