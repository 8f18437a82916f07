/*
 * Runs one strategy for an account, chosen on each send from the account's current state.
 * Logged-out or login-pending accounts get RemoteSendStrategy, and any other account gets a
 * LocalSendStrategy carrying the force flag, so force decides between detection and sync.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

public class SendTask {

    private final MailAccount account;
    private final boolean force;

    public SendTask(MailAccount account, boolean force){
        this.account = account;
        this.force = force;
    }

    public boolean send() throws MailException {
        SendStrategy strategy = pickStrategy();
        return strategy.apply(account);
    }

    private SendStrategy pickStrategy() {
        if(account.isLoggedOut() || account.isLoginPending()){
            return new RemoteSendStrategy();
        }else{
            return new LocalSendStrategy(force);
        }
    }
}
