/*
 * Handles the finished login task for LoginFragment. It first clears the task reference, then
 * branches on the TaskResult code if the activity is still alive. Success records an add-account
 * count when the host is AddAccountActivity, then calls onLoginSucceeded. Failures toast, show a
 * dialog, open ServerConfigActivity with the typed account and password, or, for one code on the
 * others domain, start a second fallback login. Several branches depend on fragment.domainType, so
 * the same code leads to different reactions per mail domain.
 */
package com.netease.mobimail.fragment;

import android.app.Activity;
import android.util.Log;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.AddAccountActivity;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.module.account.MailActions;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;

/**
 * 处理登录结果
 *
 */
class LoginResultCallback implements ResultCallback {
    final LoginFragment fragment;

    LoginResultCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Object result) {
        // Cleared before the liveness check, so a finished task is never left in loginTask, even
        // when the screen has gone.
        fragment.loginTask = null;
        int code = ((TaskResult) result).getCode();
        Log.i("LoginFragment", "Login onDone: " + code);
        // Results that arrive after the host activity is gone or finishing are only logged, since
        // there is no live screen to update.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        switch (code) {
        case 0:
            Log.i("LoginFragment", "Login success");
            if (fragment.getActivity() instanceof AddAccountActivity) {
                StatisticsManager.getInstance().recordCount("op-add-account", 1, new Object[0]);
            }
            fragment.onLoginSucceeded();
            break;
        // Code 4 splits on connectivity. Offline, it shows the network toast for any domain.
        // Online, it does the same as code 31.
        case 4:
            if (!NetworkTypeHelper.getInstance().isConnected()) {
                fragment.showLoading(false);
                UiUtils.showToast(fragment.context, R.string.login_error_network);
            } else {
                fragment.showLoading(false);
                // Only the others, qq and google domains open ServerConfigActivity, with request
                // code 1 and the current account and password, and record a statistics count; any
                // other domain gets a timeout toast.
                if (fragment.domainType == R.id.domain_others || fragment.domainType == R.id.domain_qq || fragment.domainType == R.id.domain_google) {
                    ServerConfigActivity.start((Activity) fragment.context, 1, null, fragment.account, fragment.password);
                    StatisticsManager.getInstance().recordCount("enter-server-config-activity", 1, new Object[0]);
                } else {
                    UiUtils.showToast(fragment.context, R.string.login_error_timeout);
                }
            }
            break;
        case 9:
            fragment.showLoading(false);
            String title = null;
            String message;
            // Only the qq domain gets a dialog title and its own message. For any other domain the
            // title stays null and the generic auth-fail text is used; AuthFailDialogListener
            // handles the OK button.
            if (fragment.domainType == R.id.domain_qq) {
                title = fragment.getString(R.string.login_error_dlg_title_auth_fail);
                message = fragment.getString(R.string.login_error_dlg_msg_qq_auth_fail);
            } else {
                message = fragment.getString(R.string.login_error_auth_fail);
            }
            UiUtils.showChoiceDialog(fragment.context, title, message, fragment.getString(R.string.dialog_button_ok),
                    new AuthFailDialogListener(this), null, null);
            break;
        case 31:
            fragment.showLoading(false);
            if (fragment.domainType == R.id.domain_others || fragment.domainType == R.id.domain_qq || fragment.domainType == R.id.domain_google) {
                ServerConfigActivity.start((Activity) fragment.context, 1, null, fragment.account, fragment.password);
                StatisticsManager.getInstance().recordCount("enter-server-config-activity", 1, new Object[0]);
            } else {
                UiUtils.showToast(fragment.context, R.string.login_error_timeout);
            }
            break;
        // On the others domain, loading is not hidden here: the retry keeps it shown until
        // LoginDoneCallback's event hides it.
        case 33:
            if (fragment.domainType == R.id.domain_others) {
                fragment.currentAccount.setLoginFailed();
                // The account is marked login-failed before the retry, and the new task replaces
                // the null set at the top in loginTask; the second argument is true when the
                // fragment is not editing an existing account.
                fragment.loginTask = MailActions.runWithFallback(fragment.currentAccount, !fragment.existingAccount, true, new LoginDoneCallback(this), fragment.loginCallback);
            } else {
                fragment.showLoading(false);
                // Only the ent domain shows a dialog. The qq, google and any other domain just
                // lose the loading indicator, with no message.
                if (fragment.domainType == R.id.domain_ent) {
                    UiUtils.showChoiceDialog(fragment.context, null, fragment.getString(R.string.login_error_notent_account),
                            fragment.getString(R.string.dialog_button_ok), new NotEnterpriseDialogListener(this), null, null);
                }

            }
            break;
        // Code 45 opens server configuration for every domain, with no domain check and no
        // statistics count.
        case 45:
            fragment.showLoading(false);
            ServerConfigActivity.start((Activity) fragment.context, 1, null, fragment.account, fragment.password);
            break;
        // Any other code, including an unknown one, shows the auth-fail toast and opens the
        // keyboard on the email field.
        default:
            fragment.showLoading(false);
            UiUtils.showToast(fragment.context, R.string.login_error_auth_fail);
            UiUtils.showSoftKeyboard(fragment.context, fragment.emailInput);
            break;
        }
    }
}
