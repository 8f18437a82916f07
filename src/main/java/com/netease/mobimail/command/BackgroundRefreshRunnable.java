package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.sync.MailFacade;

final class BackgroundRefreshRunnable
    implements Runnable
{

    /**
     * Starts sync for the account on whatever thread runs it; nothing is returned.
     */
    @Override
    public void run()
    {
        MailFacade.startSync(account);
    }

    final MailAccount account;

    BackgroundRefreshRunnable(MailAccount mailaccount)
    {
        account = mailaccount;
    }
}
