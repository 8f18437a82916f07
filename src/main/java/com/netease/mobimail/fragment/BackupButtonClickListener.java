/*
 * Handles the backup button. When fragment.hasContacts() is false it shows a blocking notice with
 * the no-contact text; otherwise it asks the fragment to pick an account to back up.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

class BackupButtonClickListener implements View.OnClickListener {

    final PrefContactBackupFragment fragment;

    BackupButtonClickListener(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.hasContacts()) {
            UiUtils.showBlockingDialog(fragment.mActivity, fragment.mActivity.getString(R.string.contact_backup_no_contact));
        } else {
            fragment.selectAccountToBackup();
        }
    }
}
