/*
 * A single action on an account that returns success; SendTask chooses which implementation runs.
 */
package com.netease.mobimail.module.account;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

public interface SendStrategy {
    boolean apply(MailAccount account) throws MailException;
}
