package com.netease.mobimail.net.task;

/**
 * Work running in the background; once cancelled, its result is dropped.
 */
public interface CancellableAsyncWork {
    void cancel();
}
