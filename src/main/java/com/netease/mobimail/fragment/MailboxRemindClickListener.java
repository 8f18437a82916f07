/*
 * Click handler for one folder row on the notification settings page that flips whether the
 * folder's key is in the account's notification folder list. The check icon is swapped to match,
 * the fragment records a notification_folders_update result, and the account is passed to
 * UICommand.deleteAccountCleanup.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.widget.ImageView;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailFolder;

class MailboxRemindClickListener implements View.OnClickListener {
    final PrefNotificationFragment fragment;
    final MailFolder mailbox;
    final ImageView icon;

    MailboxRemindClickListener(PrefNotificationFragment f, MailFolder mf, ImageView image) {
        fragment = f;
        mailbox = mf;
        icon = image;
    }

    @Override
    public void onClick(View view) {
        // Membership is tested by folder key through the fragment. A click on a listed folder
        // removes it and switches the icon to normal; a click on an unlisted folder adds it and
        // shows the selected icon.
        if (fragment.isMailboxRemind(mailbox.getKey())) {
            fragment.mAccount.removeFolderName(mailbox.getKey());
            icon.setBackgroundResource(R.drawable.img_mail_center_list_item_check_normal);
        } else {
            fragment.mAccount.addFolderName(mailbox.getKey());
            icon.setBackgroundResource(R.drawable.img_mail_center_list_item_check_selected);
        }
        // Set on both branches, so every click marks the folder list as changed.
        fragment.addResult("notification_folders_update", true);
        UICommand.deleteAccountCleanup(fragment.mAccount);
    }

}
