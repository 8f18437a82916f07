/*
 * Receives the result of saving the draft before a send. On success it clears the dirty flag,
 * fills in a default subject and starts the send with the activity's sendCallback. On failure it
 * unlocks the account, records a statistic and shows a failed-send notification. The preview and
 * cancel callbacks do nothing.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.module.cache.SyncState;
import com.netease.mobimail.module.stat.StatisticsManager;

class ComposeSaveCallback implements PickerCallback {
    final MailComposeActivity activity;

    ComposeSaveCallback(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreview(Object obj) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(int code, Object result) {
        if (code == 0) { // draft saved, now send it
            activity.draftNeedsSaving = false;

            // Called before the subject default and the send below.
            MailComposeActivity.access$10800(activity, true);

            // A null or empty subject is replaced by a formatted default built from the account's
            // display name.
            if (activity.draftMail.getSubject() == null || activity.draftMail.getSubject().equals("")) {
                activity.draftMail.setSubject(activity.getString(R.string.mailcompose_subject_default, activity.account.getDisplayName()));
            }

            // Triggered with a null callback, so its result is not observed here.
            UICommand.loadMailsWithSync((MailAccount) activity.account, (PickerCallback) null);
            UICommand.sendMail(
                    activity.account, activity.draftMail, true,
                    activity.buildFolderInfo(),
                    activity.sendCallback);
        } else {
            // Releases the account flag that a successful send path would otherwise clear in the
            // send callback.
            SyncState.forAccount(activity.account).setFlag(false);
            StatisticsManager.getInstance().recordCount("op-send-mail-failed-when-save", 1, new Object[0]);

            // The notification gets an empty tip unless the code is 17, which maps to the SD-card
            // error string.
            String errorTip = "";
            if (17 == code) {
                errorTip = activity.getString(R.string.sdcard_error_notification);
            }
            NotificationHelper.getInstance(activity).showSendResult(activity.account, false, errorTip);
            // No send follows, so the shrunk pictures go now; a send clears them once it succeeds.
            PictureCache.getInstance().clearDiskCache();
        }
    }
}
