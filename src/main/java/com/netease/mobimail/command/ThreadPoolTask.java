package com.netease.mobimail.command;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One static pool serves every subclass. Subclasses cast params to Void[], so pass a Void[], not
 * loose arguments.
 */
public abstract class ThreadPoolTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{

    public ThreadPoolTask()
    {
    }

    // Uses the shared fixed-size pool where executeOnExecutor is available (API 11+).
    public AsyncTask executeTask(Object... aobj)
    {
        return Build.VERSION.SDK_INT >= 11 ? super.executeOnExecutor(THREAD_POOL_EXECUTOR, (Params[]) aobj) : super.execute((Params[]) aobj);
    }

    // publishProgress is protected; lets a task's helper classes (fetch callbacks, progress listeners) post updates
    protected void postProgress(Progress... values)
    {
        publishProgress(values);
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final Executor THREAD_POOL_EXECUTOR;

    static 
    {
        // At least 3 threads: 2 cores give 3, 8 cores give 8.
        THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(Math.max(CPU_COUNT, 3));
    }
}
