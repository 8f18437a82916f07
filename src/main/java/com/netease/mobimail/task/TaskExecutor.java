/*
 * Lazily created single instance that wraps a Runnable or Callable in a CallableTask, starts the
 * task at once and returns it so the caller can cancel it or set its owner.
 */
package com.netease.mobimail.task;

import com.netease.mobimail.listener.ResultCallback;

import java.util.concurrent.Callable;

public final class TaskExecutor {

    private static TaskExecutor instance = null;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private TaskExecutor() {

    }

    public CallableTask execute(Runnable runnable, ResultCallback cancelListener, ResultCallback doneListener) {
        Callable<Void> callable = new RunnableCallable(this, runnable);
        CallableTask task = new CallableTask(callable, true, cancelListener, doneListener);
        task.execute((Object[]) new Void[0]);
        return task;
    }

    public CallableTask execute(Callable callable, ResultCallback cancelListener, ResultCallback doneListener) {
        CallableTask task = new CallableTask(callable, true, cancelListener, doneListener);
        task.execute((Object[]) new Void[0]);
        return task;
    }

    /**
     * Builds a non-cancellable task, so cancelTask on it returns false; the other two overloads
     * build cancellable ones.
     */
    public CallableTask execute(Callable callable, ResultCallback doneListener) {
        CallableTask task = new CallableTask(callable, false, doneListener);
        task.execute((Object[]) new Void[0]);
        return task;
    }

}
