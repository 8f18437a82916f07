/*
 * Callable that runs ContactGroupFacade.loadMembers for one account, passing progress to the
 * callback through a ProgressAdapter.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;

import java.util.concurrent.Callable;

final class CountMembersTask implements Callable
{
    CountMembersTask(MailAccount contact, ResultCallback callback)
    {
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    public Object call() throws MailException
    {

        int result = ContactGroupFacade.loadMembers(contact, new ProgressAdapter(
                callback));
        
        // The int count leaves call autoboxed as an Integer.
        return result;
    }

    final MailAccount contact;
    final ResultCallback callback;
}
