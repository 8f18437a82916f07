/*
 * Handles one mail id for an account on a pool thread and reports a result code to the
 * PickerCallback. With a network connection it calls MailFacade.updateFolder and then
 * clearUnreadMails on the given DataManager. Offline it calls only deleteFolderMails. The code is
 * 0 on success or the MailException's error code.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.util.NetworkTypeHelper;

final class MailSendTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return sendInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleSendResult((Integer)obj);
    }

    protected Integer sendInBackground(Void avoid[])
    {
        try
        {
            if(NetworkTypeHelper.getInstance().isConnected())
            {
                // Order matters here: if updateFolder throws, clearUnreadMails never runs and the
                // error code is returned.
                MailFacade.updateFolder(account, mailId);
                mailStore.clearUnreadMails(account, mailId);
            } else
            {
                mailStore.deleteFolderMails(account, mailId);
            }
        }
        catch(MailException mailexception)
        {
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleSendResult(Integer integer)
    {
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    final MailAccount account;
    final String mailId;
    final DataManager mailStore;
    final PickerCallback callback;

    MailSendTask(MailAccount mailaccount, String s, DataManager datamanager, PickerCallback pickercallback)
    {
        account = mailaccount;
        mailId = s;
        mailStore = datamanager;
        callback = pickercallback;
    }
}
