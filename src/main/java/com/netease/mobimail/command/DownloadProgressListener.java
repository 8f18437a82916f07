/*
 * Passes transfer progress to DownloadTask as one whole percentage, and throws MailException 21
 * once the task is cancelled so the transfer stops.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.ProgressCallback;

class DownloadProgressListener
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
            // The float ratio is truncated to an int: 512 of 2048 gives 25.
            task.reportProgress(new Integer[] {
                Integer.valueOf((int)(((float)l / (float)l1) * 100F))
            });
            return;
        }
    }

    final DownloadTask task;

    DownloadProgressListener(DownloadTask downloadtask)
    {
        task = downloadtask;
    }
}
