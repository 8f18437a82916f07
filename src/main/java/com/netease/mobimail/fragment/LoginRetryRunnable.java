package com.netease.mobimail.fragment;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.account.MailActions;

class LoginRetryRunnable implements Runnable {
    final LoginFragment fragment;
    final MailAccount account;

    LoginRetryRunnable(LoginFragment fragment, MailAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void run() {
        fragment.showLoading(true);
        // Passes "new account" (not an existing one) and the account's current login-failed state. The
        // task is kept in loginTask.
        fragment.loginTask = MailActions.runWithFallback(account, !fragment.existingAccount, account.isLoginFailed(), new LoginRetryCallback(this), fragment.loginCallback);
    }
}
