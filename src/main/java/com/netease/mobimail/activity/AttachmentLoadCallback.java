/*
 * Receives the result of loading a draft for forwarding with attachments. If the activity is not
 * finishing, onResult clears forwardLoading. On status 0 it keeps the loaded MailDraft and adds
 * each non-inline attachment to the compose view as an AttachmentInfo. Any other status is logged
 * and brings up a dialog: its two buttons go to RetryAttachmentDownloadListener and
 * SkipAttachmentListener, and cancelling it goes to CancelCloseListener, which closes the screen.
 * onCancel resets loading state without touching the draft.
 */
package com.netease.mobimail.activity;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.R;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.compose.Attachment;
import com.netease.mobimail.compose.MailDraft;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

class AttachmentLoadCallback implements PickerCallback {
    final MailComposeActivity activity;

    AttachmentLoadCallback(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreview(Object obj) {
        // obj must be a String array. Element 0 is kept as forwardDraftId.
        activity.forwardDraftId = ((String[]) obj)[0];
    }

    @Override
    public void onResult(int statusCode, Object obj) {
        // A result that arrives after the activity has begun finishing is dropped, and
        // forwardLoading keeps its old value.
        if (activity.isFinishing()) {
            return;
        }
        activity.forwardLoading = false;
        if (statusCode == 0) {
            // access$10600 is called with false both here and in onCancel.
            MailComposeActivity.access$10600(activity, false);
            // Status 0 with any other object type only resets state and adds no attachments.
            if (obj instanceof MailDraft) {
                activity.refreshSendState();
                activity.forwardDraft = (MailDraft) obj;
                List<Attachment> attachments = activity.forwardDraft.getAttachments();
                // A null attachment list leaves pendingAttachCount at its previous value.
                if (attachments != null) {
                    // draftNeedsSaving is saved here and restored after the loop, so adding the
                    // loaded attachments leaves it unchanged.
                    boolean wasDraft = activity.draftNeedsSaving;
                    int attachCount = 0;
                    for (Attachment attachment : attachments) {
                        // Inline parts are skipped, so pendingAttachCount counts listed attachments
                        // only. For example, 3 parts with 1 inline give 2.
                        if (!attachment.isInlined()) {
                            attachCount++;
                            AttachmentInfo info = new AttachmentInfo();
                            // Name is preferred, then display name, else an empty string. The
                            // chosen value goes to setName.
                            if (!TextUtils.isEmpty(attachment.getName())) {
                                info.setName(attachment.getName());
                            } else if (!TextUtils.isEmpty(attachment.getDisplayName())) {
                                info.setName(attachment.getDisplayName());
                            } else {
                                info.setName("");
                            }
                            // Each entry gets an empty path and keeps the attachment id through
                            // setState; ForwardContactCallback builds its entries the same way.
                            info.setSize(attachment.getSize());
                            info.setPath("");
                            info.setState(attachment.getId());
                            MailComposeActivity.access$5600(activity, info);
                        }
                    }
                    activity.pendingAttachCount = attachCount;
                    activity.draftNeedsSaving = wasDraft;
                }
            }
        } else {
            Log.w("MailComposeActivity", "forward with attachment failed: " + statusCode);
            // access$9700 gets the status code only when forwardOnline is set; the dialog below is
            // shown in either case.
            if (activity.forwardOnline) {
                MailComposeActivity.access$9700(activity, statusCode);
            }
            // Both buttons lead to listeners that leave the activity open; only cancelling the
            // dialog closes the screen.
            UiUtils.showChoiceDialog(
                    activity,
                    activity.getString(R.string.mailcompose_dlg_title_getcomposeinfo_failed),
                    activity.getString(R.string.mailcompose_dlg_msg_download_attach),
                    activity.getString(R.string.mailcompose_dlg_msg_download_attach_yes),
                    new RetryAttachmentDownloadListener(this),
                    activity.getString(R.string.mailcompose_dlg_msg_download_attach_no),
                    new SkipAttachmentListener(this)
            ).setOnCancelListener(new CancelCloseListener(this));
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the load leaves forwardDraft and pendingAttachCount untouched.
        MailComposeActivity.access$10600(activity, false);
        activity.forwardLoading = false;
    }
}
