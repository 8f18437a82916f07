/*
 * Dialog button handler that dismisses the dialog, clears draftNeedsSaving, empties the picture
 * disk cache and finishes the compose activity.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.widget.DialogButtonListener;

class ClearSyncCloseListener implements DialogButtonListener {
    final MailComposeActivity activity;

    ClearSyncCloseListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.draftNeedsSaving = false;
        // Clearing the disk cache is the only step that sets this listener apart from
        // CloseWithoutSaveListener.
        PictureCache.getInstance().clearDiskCache();
        UICommand.finishWithTransition(activity);
    }
}
