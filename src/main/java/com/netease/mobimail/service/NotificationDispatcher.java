/*
 * Takes an account's new mails, grouped in a map keyed by mail address, and offers them to each
 * non-null listener registered on the MobiMailService. A new-mail notification is shown only when
 * no listener returned true and shouldNotify returns false for the account. The notification's
 * list is every value collection of the map appended in turn. The caller always gets true back.
 */
package com.netease.mobimail.service;

import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.FilterCallback;
import com.netease.mobimail.module.cache.NotificationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NotificationDispatcher implements FilterCallback {

    final MobiMailService mailService;

    NotificationDispatcher(final MobiMailService mailService) {
        this.mailService = mailService;
    }

    @Override
    public boolean matches(final MailAccount account, final Map mails) {
        boolean willStartService = true;
        for (FilterCallback listener : (List<FilterCallback>) mailService.listeners) {
            if (listener != null) {
                // After any listener returns true the flag stays false, but the remaining
                // listeners are still called.
                willStartService = listener.matches(account, mails) ? false : willStartService;
            }
        }

        if (mailService.shouldNotify(account) ? false : willStartService) {
            final List mailInfos = new ArrayList();
            for (String mailAddress : (Set<String>) mails.keySet()) {
                mailInfos.addAll((Collection) mails.get(mailAddress));
            }
            Log.i("MobiMailService", "ready to notify user");
            NotificationHelper.getInstance(mailService).showNewMail(account, mailInfos);
        }
        return true;
    }
}
