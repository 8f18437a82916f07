package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;

import java.util.concurrent.Callable;

final class BackgroundRefreshRunnable
    implements Callable
{

    /**
     * Starts sync for the account on whatever thread runs it; returns null, a failure's
     * MailException reaches the task's result with its code.
     */
    @Override
    public Object call() throws MailException
    {
        MailFacade.startSync(account);
        return null;
    }

    final MailAccount account;

    BackgroundRefreshRunnable(MailAccount mailaccount)
    {
        account = mailaccount;
    }
}
