/*
 * Loads one contact card by id through UICommand.loadContactCard on a pool thread and hands it to
 * the ResultCallback on the UI thread. forceRefresh is passed through unchanged. A MailException
 * is logged with its error code and makes the result null, so a null card means the load failed.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ResultCallback;

final class ContactLoadTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return loadContactInBackground((Void[])aobj);
    }

    protected Object loadContactInBackground(Void avoid[])
    {
        ContactCard contactcard;
        try
        {
            contactcard = UICommand.loadContactCard(account, contactId, forceRefresh);
        }
        catch(MailException mailexception)
        {
            Log.w("UICommand", (new StringBuilder()).append("get contact by id failed, errorType: ").append(mailexception.getErrorCode()).toString());
            contactcard = null;
        }
        return contactcard;
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        if(callback != null)
            callback.onEvent(obj);
    }

    final MailAccount account;
    final Long contactId;
    /**
     * Forwarded as the third argument of loadContactCard.
     */
    final boolean forceRefresh;
    final ResultCallback callback;

    ContactLoadTask(MailAccount mailaccount, Long long1, boolean flag, ResultCallback resultcallback)
    {
        account = mailaccount;
        contactId = long1;
        forceRefresh = flag;
        callback = resultcallback;
    }
}
