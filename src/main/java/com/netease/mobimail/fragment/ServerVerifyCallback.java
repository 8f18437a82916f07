/*
 * Result callback for a server settings verification. It hides the progress indicator and stops if
 * the activity is gone or finishing. On code 0 it checks the stored accounts for the fragment's
 * account email, ignoring case, and reports the match to the fragment through setAccountData. A
 * new account is then created through MailActions.runSimple with CreateAccountCallback, while a
 * matched one closes the host screen. For every code, a cached message is looked up and shown as
 * an alert with ServerConfigDismissListener when connected, or as a long toast when not.
 */
package com.netease.mobimail.fragment;

import android.widget.Toast;

import com.netease.mobimail.activity.MailPreferenceExActivity;
import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.module.account.MailActions;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.NetworkTypeHelper;
import com.netease.mobimail.util.UiUtils;

import java.util.List;

class ServerVerifyCallback implements ResultCallback {
    final PrefServerFragment fragment;
    final MailAccount account;

    ServerVerifyCallback(PrefServerFragment f, MailAccount a) { 
        this.fragment = f; 
        this.account = a;
    } 
    
    @Override
    public void onEvent(Object object) {
        // Done before the activity check, so the indicator is hidden even when the rest is
        // skipped.
        fragment.showProgress(false);

        TaskResult result = (TaskResult) object;
        int code = result.getCode();

        if (fragment.getActivity() == null
            || fragment.getActivity().isFinishing()) {
            return;
        }

        MailAccount ma = fragment.getAccount();
        // Create the account when it does not exist yet.
        boolean matchAccountExist = false;
        // Only code 0 has a case; every other code goes straight to the message lookup below.
        switch (code) {
            case 0: {
                List<MailAccount> accounts = UICommand.getAllAccounts();
                // Emails that differ only in letter case count as the same account, and the loop
                // stops at the first match.
                for (MailAccount a: accounts) {
                    if (a.getEmail().equalsIgnoreCase(ma.getEmail())) {
                        matchAccountExist = true;
                        break;
                    }
                }
                fragment.setAccountData(account, ma, matchAccountExist);
                // When the account matched, the host screen is chosen by type.
                // MailPreferenceExActivity goes back, ServerConfigActivity finishes with
                // confirmation true, and any other context stays open.
                if (!matchAccountExist) {
                    MailActions.runSimple(ma, true, new CreateAccountCallback(this));
                } else if (fragment.mContext instanceof MailPreferenceExActivity) {
                    ((MailPreferenceExActivity) fragment.mContext).onBackPressed();
                } else if (fragment.mContext instanceof ServerConfigActivity) {
                    ((ServerConfigActivity) fragment.mContext).finishIfConfirmed(true);
                }
                break;
            }
        }
        // Runs after the switch for every code, including success.
        String msg = UICommand.getCachedMailTag(fragment.mContext, ma, code);
        if (NetworkTypeHelper.getInstance().isConnected()) {
            // While connected, a null message shows no alert.
            if (msg != null) {
                UiUtils.showAlertDialog(fragment.mContext, false, null, msg, new ServerConfigDismissListener(this));
            }
        } else {
            Toast.makeText(fragment.mContext, msg, Toast.LENGTH_LONG).show();
        }
    }
}
