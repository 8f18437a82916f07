/*
 * When the sender dropdown popup closes, clears senderMenu, as ContactPickClickListener also does
 * after a pick, and resets the from icon to its dropdown image.
 */
package com.netease.mobimail.activity;

import android.widget.PopupWindow;

import com.netease.mobimail.R;

class FolderDropdownDismissListener implements PopupWindow.OnDismissListener {
    final MailComposeActivity activity;

    FolderDropdownDismissListener(MailComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.senderMenu = null;
        activity.fromIcon.setImageResource(R.drawable.mail_folder_account_dropdown);
    }
}
