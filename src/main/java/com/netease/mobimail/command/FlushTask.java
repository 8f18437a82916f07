/*
 * Calls StatisticsManager.flushIfDue on a pool thread, then signals the DoneCallback on the UI
 * thread. The result is always 0, so completion is signalled whether or not anything was flushed.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.service.DoneCallback;

final class FlushTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return flushInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleFlushResult((Integer)obj);
    }

    protected Integer flushInBackground(Void avoid[])
    {
        StatisticsManager.getInstance().flushIfDue();
        return Integer.valueOf(0);
    }

    protected void handleFlushResult(Integer integer)
    {
        if(service != null)
            service.onDone();
    }

    final DoneCallback service;

    FlushTask(DoneCallback donecallback)
    {
        service = donecallback;
    }
}
