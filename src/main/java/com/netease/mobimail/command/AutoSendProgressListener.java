/*
 * Relays send progress back to AutoSendOutboxTask as code 4110 with a percentage, and throws
 * MailException 21 once the task is cancelled.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.ProgressCallback;

class AutoSendProgressListener
    implements ProgressCallback
{

    @Override
    public void onProgress(long l, long l1)
        throws MailException
    {
        if(task.isCancelled())
        {
            throw new MailException(21);
        } else
        {
            // The percentage is done over total times 100, truncated: 300 of 1200 gives 25.
            task.reportProgress(new Integer[] {
                Integer.valueOf(4110), Integer.valueOf((int)(((float)l / (float)l1) * 100F))
            });
            return;
        }
    }

    final AutoSendOutboxTask task;

    AutoSendProgressListener(AutoSendOutboxTask autosendoutboxtask)
    {
        task = autosendoutboxtask;
    }
}
