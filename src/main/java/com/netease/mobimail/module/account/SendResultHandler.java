package com.netease.mobimail.module.account;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;

/**
 * On code 0 it chains an account update after the finished task. Any other result goes to the
 * wrapped callback.
 */
final class SendResultHandler implements ResultCallback {
    final MailAccount account;
    final boolean isRemote;
    final ResultCallback callback;

    SendResultHandler(MailAccount account, boolean isRemote, ResultCallback callback){
        this.account = account;
        this.isRemote = isRemote;
        this.callback = callback;
    }

    @Override
    public void onEvent(Object result) {
        TaskResult r = (TaskResult)result;
        if(r.getCode() == 0) {
            // The wrapped callback is handed to the chained update, not called here. The finished
            // task's owner becomes the update, so cancelling the caller's handle reaches it.
            r.getTask().setOwner(MailActions.runSimple(account, isRemote, callback));
        }else if(callback != null){
            callback.onEvent(result);
        }
    }
}
