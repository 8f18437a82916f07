/*
 * Starts a contact restore after the network check, branching on how many accounts have backup
 * history. None shows a blocking notice, one goes straight to confirmation, and several open a
 * list of their email addresses to pick from.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.CommonMenuAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

class RestoreClickListener implements View.OnClickListener {

    final PrefContactBackupFragment fragment;

    RestoreClickListener(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Returns at once when checkNetworkAvailable reports no network.
        if (!UICommand.checkNetworkAvailable((Context) fragment.mActivity)) return;

        if (fragment.mLstNeteaseFreeAccountHasBackupHistory.size() == 0) {
            UiUtils.showBlockingDialog(fragment.mActivity, fragment.mActivity.getString(R.string.contact_restore_alert_no_backup_history));
        } else if (fragment.mLstNeteaseFreeAccountHasBackupHistory.size() == 1) {
            fragment.assureRestore((MailAccount) fragment.mLstNeteaseFreeAccountHasBackupHistory.get(0));
        } else {
            // Emails are added in list order so a picked position maps back to the same history
            // entry in RestoreAccountPickListener.
            List<String> types = new ArrayList<String>();
            for (MailAccount acc : (List<MailAccount>) fragment.mLstNeteaseFreeAccountHasBackupHistory) {
                types.add(acc.getEmail());
            }

            UiUtils.showListDialog(fragment.mActivity,
                    fragment.mActivity.getString(R.string.contact_restore_txt_account),
                    new CommonMenuAdapter(fragment.mActivity, types), new RestoreAccountPickListener(this));
        }
    }
}
