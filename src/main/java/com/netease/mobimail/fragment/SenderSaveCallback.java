/*
 * Result callback for saving a sender display name. Code 0 sets the name on the account's current
 * identity, passes the account to UICommand.deleteAccountCleanup and goes back. Code 4 shows a
 * network error toast, and any other code shows a timeout toast. On every path the fragment's
 * progress dialog is then closed.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.R;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;
import com.netease.mobimail.util.UiUtils;

class SenderSaveCallback implements ResultCallback {
    final PrefSenderFragment fragment;
    final MailAccount account;
    final String name;

    SenderSaveCallback(PrefSenderFragment f, MailAccount a, String n) { 
        this.fragment = f; 
        this.account = a;
        this.name = n;
    } 
    
    @Override
    public void onEvent(Object object) {
        TaskResult result = (TaskResult) object;
        switch (result.getCode()) {
            case 0: {
                // Save
                account.getCurrentIdentity().setDisplayName(name);
                UICommand.deleteAccountCleanup(account);
                fragment.mActivity.onBackPressed();
                break;
            }
            // Code 4 is the only code reported as a network error; every other non-zero code falls
            // to the default and is reported as a timeout.
            case 4: {
                UiUtils.showToast(fragment.mActivity, R.string.login_error_network);
                break;
            }
            default:{
                UiUtils.showToast(fragment.mActivity, R.string.login_error_timeout);
                break;
            }
        }
        
        // The null and isShowing checks allow for a dialog that was never created or is already
        // closed. Clearing the field means a later check finds no dialog.
        if (fragment.mProgressDialog != null && fragment.mProgressDialog.isShowing()) {
            fragment.mProgressDialog.dismiss();
            fragment.mProgressDialog = null;
        }
    }

}
