/*
 * Decides which account a one-tap backup targets and which confirmation text to show, then passes
 * both to assureBackup. It exits early when the network check fails or there are no contacts. It
 * falls back to the account picker when no single target can be chosen.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

class ContactBackupClickListener implements View.OnClickListener {

    final PrefContactBackupFragment fragment;

    ContactBackupClickListener(PrefContactBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!UICommand.checkNetworkAvailable((Context) fragment.mActivity)) return;

        if (!fragment.hasContacts()) {
            UiUtils.showBlockingDialog(fragment.mActivity, fragment.mActivity.getString(R.string.contact_backup_no_contact));
            return;
        }
        MailAccount acc = null;
        String msg = null;
        // Single free account: it is always the target, and the overwrite-last-backup text is used
        // when the history list holds one entry.
        if (fragment.mLstNeteaseFreeAccount.size() == 1) {
            //1仅一个免费帐号
            acc = (MailAccount) fragment.mLstNeteaseFreeAccount.get(0);
            if (fragment.mLstNeteaseFreeAccountHasBackupHistory.size() == 1) {
                msg = fragment.mActivity.getString(R.string.contact_backup_alert_overlay_last_time);
            } else {
                msg = fragment.mActivity.getString(R.string.contact_backup_alert_confirm_backup);
            }
        } else {
            //2有多个帐号，有一个有备份记录
            if (fragment.mLstNeteaseFreeAccountHasBackupHistory.size() == 1) {
                // Several accounts but exactly one with history: that account is chosen, with the
                // plain confirmation text.
                acc = (MailAccount) fragment.mLstNeteaseFreeAccountHasBackupHistory.get(0);
                msg = fragment.mActivity.getString(R.string.contact_backup_alert_confirm_backup);
            } else {//3无备份记录则要求用户选择帐号，否则取最近备份的帐号
                if (fragment.mLstNeteaseFreeAccountHasBackupHistory.size() == 0) {
                    fragment.selectAccountToBackup();
                    return;
                }
                // Otherwise the account with the greatest last backup time wins. For example,
                // times 100 and 250 pick the one at 250, and a tie keeps the first seen.
                long timeLatest = 0;
                for (MailAccount item : (List<MailAccount>) fragment.mLstNeteaseFreeAccountHasBackupHistory) {
                    if (item.getLastBackupTime() > timeLatest) {
                        timeLatest = item.getLastBackupTime();
                        acc = item;
                    }
                }
                // No account passed the strict greater-than-0 test, so the user picks one instead.
                if (acc == null) {
                    fragment.selectAccountToBackup();
                    return;
                }
                msg = fragment.mActivity.getString(R.string.contact_backup_alert_overlay_last_time);
            }
        }
        fragment.assureBackup(acc, msg);
    }
}
