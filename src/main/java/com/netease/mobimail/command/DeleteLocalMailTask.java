/*
 * Removes an account from the given DataManager on a pool thread. On the UI thread it then sends
 * event 2 to every listener in UICommand.listeners and passes the result code to the
 * PickerCallback. The code is 0 on success or the MailException's error code.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.ItemSelectListener;
import com.netease.mobimail.listener.PickerCallback;

import java.util.Iterator;

final class DeleteLocalMailTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return deleteInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleDeleteResult((Integer)obj);
    }

    protected Integer deleteInBackground(Void avoid[])
    {
        MailException mailexception;
        try
        {
            // keeps the catch below legal when the call declares no MailException
            if(false)
                throw (MailException)null;
            // Uses the DataManager passed in, not the singleton, so the caller chooses the store.
            mailStore.removeAccount(account);
        }
        catch(MailException mailexception1)
        {
            mailexception = mailexception1;
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleDeleteResult(Integer integer)
    {
        // Listeners get event 2 whatever the result code, even after a failed removal. They are
        // told before the callback sees the code.
        Iterator iterator = UICommand.listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ((ItemSelectListener)iterator.next()).onAccountEvent(account, 2);
        } while(true);
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    final DataManager mailStore;
    final MailAccount account;
    final PickerCallback callback;

    DeleteLocalMailTask(DataManager datamanager, MailAccount mailaccount, PickerCallback pickercallback)
    {
        mailStore = datamanager;
        account = mailaccount;
        callback = pickercallback;
    }
}
