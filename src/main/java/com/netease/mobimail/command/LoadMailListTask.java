/*
 * Loads one page of mails for an account on a pool thread and hands it, with a result code, to the
 * PickerCallback. The folder name picks the query, and both queries take the same start, size and
 * keyword. The list is kept in mailList between the background step and the UI step.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;

import java.util.List;

final class LoadMailListTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return loadListInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleListResult((Integer)obj);
    }

    protected Integer loadListInBackground(Void avoid[])
    {
        try
        {
            // The name is compared exactly as spelled. "flaged" selects loadMails, which takes no
            // folder name; any other name goes to searchMails as a filter.
            if("flaged".equals(folderName))
                mailList = DataManager.getInstance().loadMails(account.getAccountId(), pageStart, pageSize, keyword);
            else
                mailList = DataManager.getInstance().searchMails(account.getAccountId(), pageStart, pageSize, folderName, keyword);
        }
        catch(MailException mailexception)
        {
            Log.w("UICommand", mailexception.getMessage());
            // On an error mailList stays null, so onResult gets the error code with a null list.
            return Integer.valueOf(mailexception.getErrorCode());
        }
        return Integer.valueOf(0);
    }

    protected void handleListResult(Integer integer)
    {
        if(callback != null)
        {
            // A task marked as cancelled reports onCancel here instead of its result.
            if(isCancelled())
                callback.onCancel();
            else
                callback.onResult(integer.intValue(), mailList);
        }
    }

    /**
     * Runs instead of onPostExecute when the task is cancelled, so the callback hears of the
     * cancellation on that path too.
     */
    @Override
    public void onCancelled()
    {
        super.onCancelled();
        if(callback != null)
            callback.onCancel();
    }

    final String folderName;
    final MailAccount account;
    final int pageStart;
    final int pageSize;
    final String keyword;
    final PickerCallback callback;
    /**
     * Written on the background thread and read in onPostExecute. It stays null until a query
     * succeeds.
     */
    List mailList;

    LoadMailListTask(String s, MailAccount mailaccount, int i, int j, String s1, PickerCallback pickercallback)
    {
        mailList = null;
        folderName = s;
        account = mailaccount;
        pageStart = i;
        pageSize = j;
        keyword = s1;
        callback = pickercallback;
    }
}
