/*
 * Turns ProgressCallback calls into ResultCallback events by posting a ProgressDispatcher through
 * MobiMailApplication.runOnMainThread.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.sync.ProgressCallback;

class ProgressAdapter implements ProgressCallback 
{

    public ProgressAdapter(ResultCallback callback)
    {
        this.callback = callback;
 
    }

    @Override
    public void onProgress(long complete, long total) 
    {
        // complete and total are boxed to Long and passed as a two-element array.
        Object[] a = { complete, total };
        Runnable runner = new ProgressDispatcher(this, a);

       MobiMailApplication.runOnMainThread(runner);
    
    }
    
    ResultCallback callback;

}
