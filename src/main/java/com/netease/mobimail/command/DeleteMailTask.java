/*
 * Runs UICommand.saveMail for one message of an account on a pool thread and passes its int result
 * to the PickerCallback on the UI thread, when one is set.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.PickerCallback;

final class DeleteMailTask extends ThreadPoolTask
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
        // The int from saveMail is boxed and becomes exactly the code that onResult receives.
        return Integer.valueOf(UICommand.saveMail(account, message));
    }

    protected void handleDeleteResult(Integer integer)
    {
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    final MailAccount account;
    final MailMessage message;
    final PickerCallback callback;

    DeleteMailTask(MailAccount mailaccount, MailMessage mailmessage, PickerCallback pickercallback)
    {
        account = mailaccount;
        message = mailmessage;
        callback = pickercallback;
    }
}
