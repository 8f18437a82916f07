/*
 * Runnable posted by ProgressAdapter that hands the {complete, total} array to the adapter's
 * callback.
 */
package com.netease.mobimail.module.backup;

class ProgressDispatcher implements Runnable
{

    ProgressDispatcher(ProgressAdapter holder, Object[] args)
    {
        this.holder = holder;
        this.args = args;
    }

    @Override
    public void run()
    {
        // The callback is read when run executes, and a null callback makes the dispatch a no-op.
        if (holder.callback != null)
        {
            holder.callback.onEvent(args);
         
        }
    }

    final ProgressAdapter holder;
    final Object[] args;

}
