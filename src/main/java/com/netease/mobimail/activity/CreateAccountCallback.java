/*
 * Handles the result of the account setup started by RegisterJsBridge.createAccount. On result
 * code 0 it calls deleteAccountByName with the registered email, finishes any open mail-center,
 * domain-choice and login screens, loads mails for the current account and sets the
 * current-account flag; any other code is only logged.
 */
package com.netease.mobimail.activity;

import android.util.Log;

import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.task.TaskResult;

class CreateAccountCallback implements ResultCallback {
    final RegisterJsBridge bridge;

    final String email;

    CreateAccountCallback(RegisterJsBridge bridge, String email) {
        this.bridge = bridge;
        this.email = email;
    }

    @Override
    public void onEvent(Object data) {
        TaskResult result = (TaskResult)data;
        if(result.getCode() == 0) {
            UICommand.deleteAccountByName(this.email);
            if(MailCenterActivity.getInstance() != null) {
                MailCenterActivity.getInstance().finish();
            }

            if(ChooseDomainActivity.getInstance() != null) {
                ChooseDomainActivity.getInstance().finish();
            }

            if(LoginActivity.getInstance() != null) {
                LoginActivity.getInstance().finish();
            }

            // The bridge's callback is a RegisterCallback, whose onResult hides the loading dialog
            // and opens the mail center.
            UICommand.loadMailsWithSync(UICommand.getCurrentAccount(), this.bridge.callback);
            UICommand.setCurrentAccountFlag(true);
        }
        else {
            Log.w("RegisterActivity", "CreateAccountError!");
        }
    }
}
