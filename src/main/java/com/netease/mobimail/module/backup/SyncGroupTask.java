/*
 * Callable that runs ContactGroupFacade.syncGroup for one account and wraps the callback in a
 * ProgressAdapter to report progress.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;

import java.util.concurrent.Callable;

final class SyncGroupTask implements Callable
{
    
    SyncGroupTask(MailAccount contact, ResultCallback callback)
    {
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    public Object call() throws MailException
    {
        ContactGroupFacade.syncGroup(contact, new ProgressAdapter(
                callback));
        
        // syncGroup has no result, so the task always completes with null; failures surface as
        // MailException.
        return null;
    }

    final MailAccount contact;
    final ResultCallback callback;
}
