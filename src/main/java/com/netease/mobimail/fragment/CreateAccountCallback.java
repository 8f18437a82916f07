/*
 * Result callback run after account creation that was started from ServerVerifyCallback. Code 0
 * calls finishIfConfirmed(true) on the ServerConfigActivity reached through the owning callback's
 * fragment context. Any other code is only logged as a warning.
 */
package com.netease.mobimail.fragment;

import android.util.Log;

import com.netease.mobimail.activity.ServerConfigActivity;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.task.TaskResult;

class CreateAccountCallback implements ResultCallback {
    final ServerVerifyCallback owner;

    CreateAccountCallback(ServerVerifyCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEvent(Object object) {
        TaskResult tkr = (TaskResult) object;
        int code = tkr.getCode();
        if (code == 0) {
            ((ServerConfigActivity) owner.fragment.mContext).finishIfConfirmed(true);
        } else {
            Log.w("PrefServerFragment", "CreateAccountError!");
        }
    }

}
