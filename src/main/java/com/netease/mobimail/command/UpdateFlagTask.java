/*
 * Calls DataManager.setMailsDeleted on a pool thread for a set of mail ids in one folder, with a
 * boolean flag. The result is 0 or the MailException's error code, and handleUpdateResult takes no
 * action on either.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

final class UpdateFlagTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return updateFlagsInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleUpdateResult((Integer)obj);
    }

    protected Integer updateFlagsInBackground(Void avoid[])
    {
        try
        {
            // The folder name, the id array and flagValue are forwarded exactly as given at
            // construction.
            DataManager.getInstance().setMailsDeleted(account, folderName, mailIds, flagValue);
        }
        catch(MailException mailexception)
        {
            // No callback is held, so no caller ever sees this code.
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleUpdateResult(Integer integer)
    {
        if(integer.intValue() == 0);
    }

    final MailAccount account;
    final String folderName;
    final Long mailIds[];
    final boolean flagValue;

    UpdateFlagTask(MailAccount account1, String s, Long along[], boolean flag)
    {
        account = account1;
        folderName = s;
        mailIds = along;
        flagValue = flag;
    }
}
