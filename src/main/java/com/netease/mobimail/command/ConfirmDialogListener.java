/*
 * Dialog button handler that starts the update download for the FolderViewState it was built with,
 * using the stored Context.
 */
package com.netease.mobimail.command;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.widget.DialogButtonListener;

final class ConfirmDialogListener
    implements DialogButtonListener
{

    @Override
    public void onButtonClick(DialogInterface dialoginterface, int i)
    {
        // Dismisses first, then starts the update download with the FolderViewState passed in as
        // account.
        dialoginterface.dismiss();
        UICommand.startUpdateDownload(context, account);
    }

    /**
     * Both fields are set at construction and read only when the button is clicked.
     */
    final Context context;
    final FolderViewState account;

    ConfirmDialogListener(Context context1, FolderViewState folderviewstate)
    {
        context = context1;
        account = folderviewstate;
    }
}
