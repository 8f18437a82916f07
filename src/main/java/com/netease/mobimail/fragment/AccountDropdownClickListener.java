/*
 * Handles taps on the top account bar of the folder panel. While the folder view is shown, it
 * records a statistic and toggles the account pop-up: an open pop-up is hidden with animation;
 * otherwise the bar's background and padding are cleared, the pop-up is shown, and its list and
 * add button are sized to the account count. A NotifyAdapterRunnable is then posted so the account
 * adapter refreshes on a later pass of the UI message queue.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.List;

class AccountDropdownClickListener implements View.OnClickListener {

    final MailFolderFragment fragment;
    
    AccountDropdownClickListener(MailFolderFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored unless the activity reports the folder view as shown, the same guard
        // the other panel listeners use.
        if (fragment.activity.isFolderViewShown()) {
            StatisticsManager.getInstance().recordCount("op-enter-account-list", 1);
            if (fragment.popupWindow.isShowing()) {
                fragment.hideAccountPopup();
            } else {
                fragment.accountNameText.setBackgroundResource(0);
                fragment.accountNameText.setPadding(0, 0, 0, 0);
                fragment.removeAccountText.setPadding(0, 0, 0, 0);
                fragment.showAccountPopup();

                List<MailAccount> accounts = (List<MailAccount>) UICommand.getAllAccounts();
                // One account or none hides the account list; two or more, e.g. 2, make it
                // visible.
                if(accounts.size() <= 1) {
                    fragment.accountList.setVisibility(View.GONE);
                } else {
                    fragment.accountList.setVisibility(View.VISIBLE);
                }
                
                // Adding is offered only below five accounts: 4 accounts show the add button, 5 or
                // more hide it.
                if(accounts.size() < 5) {
                    fragment.addAccountButton.setVisibility(ViewGroup.VISIBLE);
                } else {
                    fragment.addAccountButton.setVisibility(ViewGroup.GONE);
                }

                // 刷新一次，以便添加新帐号后再进入，能看到最新的帐号列表，及选中的状态
                fragment.popupContentView.post(new NotifyAdapterRunnable(this));
            }
        }
    }

}
