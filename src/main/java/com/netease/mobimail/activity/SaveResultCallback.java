/*
 * Handles the result of the draft save that SendConfirmListener starts. It first calls
 * access$11000 with false, pairing with the true that SendConfirmListener passes after starting
 * the save. Status 0 clears draftNeedsSaving and finishes the screen. Status 37 offers a
 * save-or-discard dialog, and any other status shows a dialog with a single OK button.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.util.UiUtils;

class SaveResultCallback implements PickerCallback {
    final MailComposeActivity activity;

    SaveResultCallback(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreview(Object obj) {
    }

    @Override
    public void onResult(int statusCode, Object obj) {
        MailComposeActivity.access$11000(activity, false);
        // Only the success path finishes the activity directly.
        if (statusCode == 0) {
            activity.draftNeedsSaving = false;
            UICommand.finishWithTransition(activity);
        } else if (statusCode == 37) {
            // Both choices finish the activity, and only discard clears draftNeedsSaving.
            UiUtils.showChoiceDialog(
                    activity,
                    activity.getString(R.string.mailcompose_dlg_title_save_err),
                    activity.getString(R.string.mailcompose_dlg_msg_failed_deleted),
                    activity.getString(R.string.mailcompose_button_forward_save),
                    new ForwardSaveRetryListener(this),
                    activity.getString(R.string.mailcompose_button_forward_discard),
                    new ForwardDiscardListener(this)
            );
        } else {
            // No listener and no second button are given, so nothing in this class runs after OK
            // and the activity is not finished here.
            UiUtils.showChoiceDialog(
                    activity,
                    activity.getString(R.string.mailcompose_dlg_title_save_err),
                    activity.getString(R.string.mailcompose_dlg_msg_failed_neterr),
                    activity.getString(R.string.dialog_button_ok),
                    null,
                    null,
                    null
            );
        }
    }

    @Override
    public void onCancel() {
    }
}
