/*
 * Passes sync progress to MailProgressTask as one Object array holding the flag and the two
 * counts, in that order.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.sync.SyncProgressListener;

class LoadProgressListener
    implements SyncProgressListener
{

    @Override
    public void onSyncProgress(boolean flag, long l, long l1)
    {
        task.reportProgress(new Object[] {
            Boolean.valueOf(flag), Long.valueOf(l), Long.valueOf(l1)
        });
    }

    final MailProgressTask task;

    LoadProgressListener(MailProgressTask mailprogresstask)
    {
        task = mailprogresstask;
    }
}
