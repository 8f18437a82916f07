/*
 * Finishes removing the current account once copyAccountMails reports back. It closes the loading
 * dialog, sets the default signature for the removed account's email and refreshes the account
 * list. With no accounts left it starts the login screen and logs out of the mail activity;
 * otherwise the first remaining account becomes current in the folder panel and the activity. The
 * status argument is not checked.
 */
package com.netease.mobimail.fragment;

import android.content.Intent;

import com.netease.mobimail.activity.LoginActivity;
import com.netease.mobimail.adapter.FolderAccountAdapter;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.PickerCallback;

import java.util.List;

class RemoveAccountCallback implements PickerCallback {

    final RemoveAccountConfirmListener owner;
    final MailAccount account;
    
    RemoveAccountCallback(RemoveAccountConfirmListener owner, MailAccount account) {
        this.owner = owner;
        this.account = account;
    }


    @Override
    public void onPreview(Object obj) {

    }

    @Override
    public void onResult(int status, Object obj) {
        // The dialog is reached back through the confirm and click listeners to the folder
        // fragment; it is dismissed only while still showing, and the field is cleared.
        if (owner.owner.fragment.waitDialog != null && owner.owner.fragment.waitDialog.isShowing()) {
            owner.owner.fragment.waitDialog.dismiss();
            owner.owner.fragment.waitDialog = null;
        }
        UICommand.setDefaultSignature(account.getEmail());
        owner.owner.fragment.refreshAccountAdapter();
        List<MailAccount> accounts = (List<MailAccount>) UICommand.getAllAccounts();
        if (accounts != null) {
            // A size of 0 leads to login, while a null list skips both branches and leaves the
            // activity as it is.
            if (accounts.size() <= 0) {
                Intent intent = new Intent(owner.owner.fragment.activity, LoginActivity.class);
                intent.putExtra("animate", false);
                intent.putExtra("remember_last", false);
                UICommand.startActivityWithTransition(owner.owner.fragment.activity, intent);
                owner.owner.fragment.activity.logoutAndFinish();
            } else {
                // Index 0 is the first remaining account; its icon comes from
                // FolderAccountAdapter, and setAccountName closes the pop-up before showing it.
                owner.owner.fragment.activity.getFolderFragment().setAccountName(accounts.get(0), FolderAccountAdapter
                        .getAccountIcon(accounts.get(0)));
                owner.owner.fragment.activity.switchAccount(accounts.get(0));
            }
        }
    }

    @Override
    public void onCancel() {
    }

}
