/*
 * Reacts to account events by emptying the shared connection pool, so stale connections are not
 * reused.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ItemSelectListener;

final class PoolAccountListener
    implements ItemSelectListener
{


    PoolAccountListener()
    {
    }

    public void onAccountEvent(MailAccount account, int event)
    {
        switch (event)
        {
        case 2:
            // Only event 2 clears the pool; all other events are ignored.
            ImapConnectionPool.instance.clearPool();
            break;

        default:
            return;
        }
    }

}
