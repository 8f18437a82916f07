/*
 * Runs a Callable as a ThreadPoolTask and reports through optional callbacks. compute wraps the
 * value or error in a TaskResult. onPostExecute marks the task DONE and hands that result to the
 * done listener, while onCancelled marks it ABORT and notifies the cancel listener. DONE and ABORT
 * are final, so a task never notifies both listeners. Cancellation can be forwarded through an
 * owner set with setOwner.
 */
package com.netease.mobimail.task;

import com.netease.mobimail.command.ThreadPoolTask;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class CallableTask extends ThreadPoolTask {

    /**
     * Points at this task at first; cancelTask follows it, and a collected owner makes
     * cancellation return false.
     */
    private WeakReference ownerRef;
    private final Callable callable;
    private TaskState state = TaskState.PENDING;
    private boolean cancellable = true;

    protected ResultCallback cancelListener;
    protected ResultCallback doneListener;
    protected ResultCallback progressListener;

    /**
     * TaskExecutor passes an array created as Void[], so this cast holds; other callers must do
     * the same.
     */
    @Override
    protected Object doInBackground(Object[] objects) {        
        return compute((Void[]) objects);
    }

    public CallableTask(Callable callable, boolean cancellable, ResultCallback cancelListener, ResultCallback progressListener, ResultCallback doneListener) {
        if (callable == null) {
            throw new NullPointerException();
        }

        this.callable = callable;
        this.cancellable = cancellable;
        this.cancelListener = cancelListener;
        this.doneListener = doneListener;
        this.progressListener = progressListener;
        ownerRef = new WeakReference<CallableTask>(this);
    }

    public CallableTask(Callable callable, boolean cancellable, ResultCallback doneListener) {
        this(callable, cancellable, null, null, doneListener);
    }

    public CallableTask(Callable callable, boolean cancellable, ResultCallback cancelListener, ResultCallback doneListener) {
        this(callable, cancellable, cancelListener, null, doneListener);
    }

    // runs the callable and wraps its result, or the error code, in a TaskResult
    protected Object compute(Void ... params) {
        // Code 0 marks success, and only then is the task attached; a MailException yields its own
        // code with the exception as argument, any other exception code 1.
        TaskResult results = null;
        if (callable != null) {
            try {
                setState(TaskState.RUNNING);
                Object obj = callable.call();
                results = new TaskResult(0, obj);
                results.setTask(this);
            } catch (Exception e) {
                if (e instanceof MailException) {
                    results = new TaskResult(((MailException) e).getErrorCode(), e);
                } else {
                    results = new TaskResult(1, e);
                }
            }
        }

        return results;
    }

    public boolean isDone() {
        return TaskState.DONE.equals(state);
    }

    public boolean isAborted() {
        return TaskState.ABORT.equals(state);
    }

    protected void setState(TaskState state) {
        // Once DONE or ABORT is set, later calls are ignored, so callers re-check the state to
        // learn whether their change took.
        synchronized (this) {
            if (!isAborted() && !isDone()) {
                this.state = state;
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        setState(TaskState.DONE);
        // Fires only if DONE was actually set, so a task aborted earlier never reports done.
        if (isDone() && doneListener != null) {
            doneListener.onEvent(o);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (progressListener != null && !isDone()) {
            progressListener.onEvent(values);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        setState(TaskState.ABORT);
        if (isAborted() && cancelListener != null) {
            cancelListener.onEvent(null);
        }
    }

    public void setOwner(CallableTask owner) {
        this.ownerRef = new WeakReference<CallableTask>(owner);
    }

    /**
     * Marks this task ABORT unless done. It then cancels itself when it is its own owner,
     * returning whether it ended aborted, or passes the request up to its owner. A non-cancellable
     * or collected owner yields false with no state change.
     */
    public boolean cancelTask() {
        synchronized (state) {
            CallableTask owner = (CallableTask) ownerRef.get();
            if (owner != null && owner.cancellable) {                
                if (!isDone()) {
                    setState(TaskState.ABORT);
                }
                
                if (this == owner) {
                    owner.cancel(true);
                    return isAborted();
                } else {
                    return owner.cancelTask();
                }
            }
        }
        
        return false;        
    }
}
