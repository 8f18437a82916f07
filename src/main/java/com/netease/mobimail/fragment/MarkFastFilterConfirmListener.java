/*
 * Confirm action for adding a fast filter on the open mail's sender. It closes the dialog, records
 * a statistic, adds the filter under the current account, ensures that account's archive folder,
 * shows the filter mark and closes the mail.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.maillist.RefreshTimer;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.widget.DialogButtonListener;

class MarkFastFilterConfirmListener implements DialogButtonListener {

    final MailReadFragment fragment;
    
    MarkFastFilterConfirmListener(MailReadFragment f) {
        this.fragment = f;
    }
    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        StatisticsManager.getInstance().recordCount("op-mark-fast-filter", 1);
        UICommand.addMailFilter(UICommand.getCurrentAccount().getAccountId(), fragment.mailMessage
                .getSender());
        UICommand.ensureArchiveFolder(UICommand.getCurrentAccount());
        fragment.filterMarkIcon.setVisibility(View.VISIBLE);
        fragment.closeMail();
        RefreshTimer shakeInfo = fragment.activity.getMailListView().getShakeInfo();
        // The refresh timer is started only while it has no last time, so later confirmations
        // neither restart it nor bump the launch count again; the mail id becomes its last time.
        if (shakeInfo.getLastTime() == null) {
            shakeInfo.setLastTime(fragment.mailId);
            UICommand.increaseLaunchCount();
            shakeInfo.start();
        }
    }

}
