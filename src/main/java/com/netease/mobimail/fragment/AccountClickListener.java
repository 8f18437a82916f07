/*
 * Click handler bound to one account row. It first makes that account current on the fragment's
 * activity, then calls switchPage(0, 1, ...) with the account's email as the title.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.db.entity.MailAccount;

class AccountClickListener implements View.OnClickListener {
    final PrefMainFragment fragment;
    final MailAccount account;

    AccountClickListener(PrefMainFragment f, MailAccount a) { 
        fragment = f; 
        account = a;
    } 

    @Override
    public void onClick(View v) {
        fragment.mActivity.setCurrentAccount(account);
        fragment.mActivity.switchPage(0, 1, account.getEmail());
    } 

}
