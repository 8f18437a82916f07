/*
 * Holds a task's outcome: code 0 with the callable's value as the single argument, or an error
 * code with the exception; the task is attached only on success.
 */
package com.netease.mobimail.task;

public class TaskResult {

    private int code;
    private Object[] args;

    private CallableTask task;

    public TaskResult(int code, Object... args) {
        setCode(code);
        setArgs(args);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public CallableTask getTask() {
        return task;
    }

    public void setTask(CallableTask task) {
        this.task = task;
    }

}
