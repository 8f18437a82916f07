/*
 * Send strategy whose behaviour is fixed by the constructor flag. When local is true, apply
 * returns what a ServerConfigDetector built for the account reports from detect. When it is false,
 * apply starts sync and refreshes the account through MailFacade, then returns true.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.config.ServerConfigDetector;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;

public class LocalSendStrategy implements SendStrategy {
    private final boolean local;

    public LocalSendStrategy(boolean local) {
        this.local = local;
    }

    @Override
    public boolean apply(MailAccount account) throws MailException {
        if(local){
            ServerConfigDetector detector = new ServerConfigDetector(account);
            return detector.detect();
        }else {
            MailFacade.startSync(account);
            MailFacade.refreshAccount(account);
            return true;
        }
    }
}
