/*
 * Executor job for a send: every call builds a new SendTask from the stored account and flag, so
 * the flag acts as SendTask's force, and returns its boolean result boxed.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

import java.util.concurrent.Callable;

final class SendCallable implements Callable {
    final MailAccount account;
    final boolean isRemote;

    SendCallable(MailAccount account, boolean isRemote){
        this.account = account;
        this.isRemote = isRemote;
    }

    @Override
    public Object call() throws MailException {
        SendTask task = new SendTask(account, isRemote);
        return task.send();
    }
}
