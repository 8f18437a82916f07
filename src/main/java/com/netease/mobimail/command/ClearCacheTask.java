/*
 * Resets an account, looked up by name, through MailFacade.resetAccount in the background. It
 * reports 0 on success, otherwise the MailException's error code. The code goes to the
 * PickerCallback when one was given, else to UICommand.callbackHolder.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

final class ClearCacheTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return clearInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleClearResult((Integer)obj);
    }

    protected Integer clearInBackground(Void avoid[])
    {
        MailException mailexception;
        try
        {
            // keeps the catch below legal when the call declares no MailException
            if(false)
                throw (MailException)null;
            // account holds a name, so DataManager resolves it to the account object before the
            // reset.
            MailFacade.resetAccount(DataManager.getInstance().getAccountByName(account));
        }
        catch(MailException mailexception1)
        {
            mailexception = mailexception1;
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleClearResult(Integer integer)
    {
        // The callback gets only the code. The holder fallback gets the fixed event 0x1000, with
        // the code passed as its data.
        if(callback != null)
            callback.onResult(integer.intValue(), null);
        else
        if(UICommand.callbackHolder != null)
            UICommand.callbackHolder.onResult(0x1000, integer);
    }

    final String account;
    final PickerCallback callback;

    ClearCacheTask(String s, PickerCallback pickercallback)
    {
        account = s;
        callback = pickercallback;
    }
}
