/*
 * Handles the result of fetching the source draft for a forward. On status 0 with a MailDraft, it
 * stores the draft and adds to the compose view each non-inline attachment whose id is not in
 * contactFilter. Any other status shows a choice dialog that cannot be cancelled: status 37 offers
 * continue editing or save, and other statuses offer save or discard. Results that arrive while
 * the activity is finishing are ignored.
 */
package com.netease.mobimail.activity;

import android.text.TextUtils;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.compose.Attachment;
import com.netease.mobimail.compose.MailDraft;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.AlertWindowDialog;

import java.util.List;

class ForwardContactCallback implements PickerCallback {
    final MailComposeActivity activity;
    final FolderInfo contactFilter;

    ForwardContactCallback(MailComposeActivity activity, FolderInfo folderInfo) {
        this.activity = activity;
        contactFilter = folderInfo;
    }

    @Override
    public void onPreview(Object obj) {
    }

    @Override
    public void onResult(int statusCode, Object obj) {
        // A late result is dropped entirely, including any failure dialog.
        if (activity.isFinishing()) {
            return;
        }
        if (statusCode == 0) {
            // Status 0 with any other object type changes nothing.
            if (obj instanceof MailDraft) {
                // Unlike AttachmentLoadCallback, this neither resets compose state nor saves and
                // restores draftNeedsSaving.
                activity.forwardDraft = (MailDraft) obj;
                List<Attachment> attachments = activity.forwardDraft.getAttachments();
                // A null attachment list leaves pendingAttachCount at its previous value.
                if (attachments != null) {
                    int attachCount = 0;
                    for (Attachment attachment : attachments) {
                        // An attachment is listed only if it is not inline and its id is not in
                        // contactFilter. pendingAttachCount counts just those.
                        if (!contactFilter.containsItem(attachment.getId()) && !attachment.isInlined()) {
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
                            // Each entry gets an empty path and the attachment id through
                            // setState, as in AttachmentLoadCallback.
                            info.setSize(attachment.getSize());
                            info.setPath("");
                            info.setState(attachment.getId());
                            MailComposeActivity.access$5600(activity, info);
                        }
                    }
                    activity.pendingAttachCount = attachCount;
                }
            }
        } else {
            AlertWindowDialog dialog;
            if (statusCode == 37) {
                dialog = UiUtils.showChoiceDialog(
                        activity,
                        null,
                        activity.getString(R.string.mailview_dlg_msg_forward_notfound),
                        activity.getString(R.string.mailcompose_forward_continue_edit),
                        new ContinueEditListener(this),
                        activity.getString(R.string.mailcompose_button_forward_save),
                        new ForwardSaveListener(this)
                );
                // With back-cancel and outside touch both off, a button is the only way out.
                // ContinueEditListener keeps the screen open, and ForwardSaveListener finishes it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog = UiUtils.showChoiceDialog(
                        activity,
                        null,
                        activity.getString(R.string.mailcompose_editsending_neterr),
                        activity.getString(R.string.mailcompose_button_forward_save),
                        new SendRetrySaveListener(this),
                        activity.getString(R.string.mailcompose_button_forward_discard),
                        new SendDiscardListener(this)
                );
                // Here both buttons finish the activity, and only SendDiscardListener clears
                // draftNeedsSaving first.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
