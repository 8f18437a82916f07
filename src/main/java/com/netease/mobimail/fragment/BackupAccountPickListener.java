/*
 * Handles a tap in the backup account list dialog. It closes the dialog, looks up the tapped
 * account and then either starts the backup at once or, if that account already has backup
 * history, asks for confirmation first.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.ItemClickListener;

class BackupAccountPickListener implements ItemClickListener {

    final PrefContactBackupFragment fragment;

    BackupAccountPickListener(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v, int position) {
        UiUtils.dismissDialog();
        // The position indexes mLstNeteaseFreeAccount directly.
        MailAccount acc = (MailAccount) fragment.mLstNeteaseFreeAccount.get(position);

        if (!fragment.accountHasBackupHistory(acc)) {
            fragment.doBackup(acc);
        } else {
            fragment.assureBackup(acc, fragment.mActivity.getString(R.string.contact_backup_alert_overlay_last_time));
        }
    }
}
