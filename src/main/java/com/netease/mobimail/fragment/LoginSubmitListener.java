/*
 * Click handler that checks a typed password against an existing MailAccount. An empty password
 * gets a toast and focus back on the field. Otherwise it shows loading, saves the account's
 * current password, writes the typed one onto the account and runs MailActions.runWithFallback.
 * LoginVerifyCallback gets the result, plus the saved value so it can put it back.
 */
package com.netease.mobimail.fragment;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobimail.R;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.account.MailActions;
import com.netease.mobimail.util.UiUtils;

/**
 * 登陆验证入口
 *
 */
class LoginSubmitListener implements View.OnClickListener {
    final LoginFragment fragment;
    final MailAccount account;

    LoginSubmitListener(LoginFragment fragment, MailAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        // Stored on the fragment before the empty check, so fragment.password holds whatever was
        // typed even when the submit is rejected.
        fragment.password = fragment.passwordInput.getText().toString();
        if (TextUtils.isEmpty(fragment.password)) {
            UiUtils.showToast(fragment.context, R.string.login_error_blank_password);
            fragment.passwordInput.requestFocus();
        } else {
            fragment.showLoading(true);
            String savedValue = account.getPassword();
            account.updatePassword(fragment.password);
            // Both flags are false, and the slot that gets a LoginDoneCallback in other calls gets
            // null here; the returned task is not kept in fragment.loginTask.
            MailActions.runWithFallback(account, false, false, null, new LoginVerifyCallback(this, savedValue));
        }
    }
}
