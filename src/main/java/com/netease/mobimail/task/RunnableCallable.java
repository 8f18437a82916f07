/*
 * Adapts a Runnable to the Callable that CallableTask needs, running it and returning null as the
 * result.
 */
package com.netease.mobimail.task;

import java.util.concurrent.Callable;

class RunnableCallable implements Callable {

    final TaskExecutor executor;
    final Runnable runnable;

    RunnableCallable(TaskExecutor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public Object call() {
        runnable.run();
        return null;
    }
}
