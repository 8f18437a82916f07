/*
 * Applies an update for one message and folder through MailFacade.applyMailUpdate on a pool thread
 * and reports the outcome to the PickerCallback. The code is 0 on success, otherwise the
 * MailException's error code. All three inputs are set at construction and passed through
 * unchanged.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

final class FolderSyncTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return syncInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleSyncResult((Integer)obj);
    }

    protected Integer syncInBackground(Void avoid[])
    {
        try
        {
            MailFacade.applyMailUpdate(account, message, folder);
        }
        catch(MailException mailexception)
        {
            // The exception is turned into its error code so onPostExecute can cast the result to
            // Integer.
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleSyncResult(Integer integer)
    {
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    final MailAccount account;
    final MailMessage message;
    final FolderInfo folder;
    final PickerCallback callback;

    FolderSyncTask(MailAccount mailaccount, MailMessage mailmessage, FolderInfo folderinfo, PickerCallback pickercallback)
    {
        account = mailaccount;
        message = mailmessage;
        folder = folderinfo;
        callback = pickercallback;
    }
}
