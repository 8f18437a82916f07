/*
 * Strategy that SendTask picks for logged-out or login-pending accounts: it saves the account
 * through UICommand, runs MailFacade's retrying sync, and returns true unless one of these calls
 * throws.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;

public class RemoteSendStrategy implements SendStrategy {
    @Override
    public boolean apply(MailAccount account) throws MailException {
        UICommand.saveAccount(account);
        MailFacade.syncWithRetry(account);
        return true;
    }
}
