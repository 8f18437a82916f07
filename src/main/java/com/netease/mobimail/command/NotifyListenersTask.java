/*
 * Runnable that tells every listener in UICommand.listeners about an account event, mapping isRead
 * true to event 0 and false to event 1.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ItemSelectListener;

import java.util.Iterator;

final class NotifyListenersTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Listeners are called in iteration order, on whatever thread runs this.
        Iterator iterator = UICommand.listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ((ItemSelectListener)iterator.next()).onAccountEvent(account, isRead ? 0 : 1);
        } while(true);
    }

    final MailAccount account;
    final boolean isRead;

    NotifyListenersTask(MailAccount mailaccount, boolean flag)
    {
        account = mailaccount;
        isRead = flag;
    }
}
