/*
 * Runs a Callable on a new thread for each start() and delivers its outcome on the main thread
 * through Callback. run() turns a MailException into its own error code and any other Exception
 * into code 4, then posts delivery to one main-looper Handler shared by all instances. The
 * cancelled flag is read only inside that posted task, so cancel() drops any result not yet
 * delivered but does not stop the call itself.
 */
package com.netease.mobimail.net.task;

import android.os.Handler;
import android.os.Looper;

import com.netease.mobimail.error.MailException;

import java.util.concurrent.Callable;

/**
 * Runs a call on its own thread and hands its payload, or its error code (4 = network) and message,
 * to the callback on the main thread, unless it was cancelled first.
 */
public class AsyncPayloadWork implements CancellableAsyncWork, Runnable {

    public interface Callback {
        void onError(int code, String message);

        void onSuccess(Object payload);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Callable<Object> call;
    private final Callback callback;
    /**
     * volatile so that a cancel() made on any thread is seen by the check in the posted task.
     */
    private volatile boolean cancelled;

    public AsyncPayloadWork(Callable<Object> call, Callback callback) {
        this.call = call;
        this.callback = callback;
    }

    /**
     * Each call starts another thread running run(), so calling it twice runs the Callable twice.
     */
    public AsyncPayloadWork start() {
        new Thread(this, "AsyncPayloadWork").start();
        return this;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Object payload = null;
        int code = 0;
        String message = null;
        try {
            payload = call.call();
        } catch (MailException e) {
            code = e.getErrorCode();
            message = e.getMessage();
        } catch (Exception e) {
            code = 4;
            message = e.getMessage();
        }
        // The posted anonymous Runnable can capture only effectively final locals, so the outcome
        // is copied here.
        final Object result = payload;
        final int errorCode = code;
        final String errorMessage = message;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread just before delivery; the call has already finished
                // by then.
                if (cancelled) {
                    return;
                }
                if (errorCode == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
