/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.netease.mobimail.command;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

final class DismissDialogListener
    implements DialogButtonListener
{

    @Override
    public void onButtonClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    DismissDialogListener()
    {
    }
}
