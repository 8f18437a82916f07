/*
 * Starts account removal after confirmation. It records a statistic, hides the pop-up and the
 * dialog, shows a loading dialog stored on the fragment, clears the account's mail notifications
 * and hands the account to copyAccountMails. The RemoveAccountCallback passed there finishes the
 * work and dismisses the loading dialog.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.cache.NotificationHelper;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.widget.DialogButtonListener;
import com.netease.mobimail.widget.LoadingDialog;

class RemoveAccountConfirmListener implements DialogButtonListener {

    final RemoveAccountClickListener owner;
    
    RemoveAccountConfirmListener(RemoveAccountClickListener remove) {
        this.owner = remove;
    }


    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        StatisticsManager.getInstance().recordCount("op-quit-account", 1);
        owner.fragment.hideAccountPopup();
        dialog.dismiss();

        owner.fragment.waitDialog = LoadingDialog.show(owner.fragment.activity, null, owner.fragment.activity
                .getString(R.string.pref_exit_account_wait), false);
        // The account is read once here and also given to the callback, which later uses this same
        // object's email.
        MailAccount account = UICommand.getCurrentAccount();

        // 删除帐号对应的通知
        NotificationHelper.getInstance(owner.fragment.activity).clearMailNotification(account);

        UICommand.copyAccountMails(account, new RemoveAccountCallback(this, account));
    }

}
