/*
 * Static entry points that hand account work to the shared TaskExecutor: run submits a
 * SendCallable, runSimple submits an UpdateCallable, and runWithFallback goes through run with a
 * SendResultHandler in the fallback slot, which starts runSimple once the send reports code 0.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.CallableTask;
import com.netease.mobimail.task.TaskExecutor;

public final class MailActions {

    /**
     * contentOnly is kept for the chained update, while force becomes the send's own flag.
     */
    public static CallableTask runWithFallback(MailAccount account, boolean contentOnly, boolean force, ResultCallback callback, ResultCallback fallback){
        ResultCallback sendCallback = new SendResultHandler(account, contentOnly, fallback);
        return run(account, force, callback, sendCallback);
    }

    public static CallableTask run(MailAccount account, boolean contentOnly, ResultCallback callback, ResultCallback fallback) {
        return TaskExecutor.getInstance().execute(new SendCallable(account, contentOnly), callback, fallback);
    }

    public static CallableTask runSimple(MailAccount account, boolean isRemote, ResultCallback callback) {
        return TaskExecutor.getInstance().execute(new UpdateCallable(account, isRemote), callback);
    }
}
