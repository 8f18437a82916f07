/*
 * Handles the result of a draft save. On status 0 it deletes the edit and sending drafts, sets the
 * draft-saved-in-crash flag, clears draftNeedsSaving and shows a toast. It then reloads the mail
 * list if a MailCenterActivity instance exists and starts a mail load with sync for the account.
 * Statuses 17 and 3 show an error toast, and any other failure shows nothing. The picture disk
 * cache is cleared whatever the status.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.util.UiUtils;

class DraftSaveCallback implements PickerCallback {
    final MailComposeActivity activity;

    DraftSaveCallback(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreview(Object obj) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(int statusCode, Object obj) {
        if (statusCode == 0) {
            activity.deleteEditDraft();
            activity.deleteSendingDraft();
            UICommand.setDraftSavedInCrash(true);
            activity.draftNeedsSaving = false;
            UiUtils.showToast(activity, R.string.mailcompose_draft_saved, 0);
            if (MailCenterActivity.getInstance() != null) {
                MailCenterActivity.getInstance().getMailListView().reloadMailList();
            }
            UICommand.loadMailsWithSync((MailAccount) activity.account, (PickerCallback) null);
        } else if (17 == statusCode || 3 == statusCode) {
            UiUtils.showToast(activity, R.string.mailcompose_draft_save_error, 1);
        }
        PictureCache.getInstance().clearDiskCache();
    }
}
