/*
 * Executor job behind MailActions.runSimple, which also serves as the update SendResultHandler
 * chains after a send with code 0: it sets the account's enabled state through UICommand using the
 * stored flag and returns null.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

import java.util.concurrent.Callable;

final class UpdateCallable implements Callable {
    final MailAccount account;
    final boolean isRemote;

    UpdateCallable(MailAccount account, boolean isRemote){
        this.account = account;
        this.isRemote = isRemote;
    }

    @Override
    public Object call() throws MailException {
        UICommand.setAccountEnabled(account, isRemote);
        return null;
    }
}
