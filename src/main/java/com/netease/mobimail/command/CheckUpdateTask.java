/*
 * Gets a FolderViewState from MailFacade.currentAccount on a pool thread and passes it, or null
 * after any exception, to the ResultCallback on the UI thread.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.FolderViewState;
import com.netease.mobimail.listener.ResultCallback;
import com.netease.mobimail.sync.MailFacade;

final class CheckUpdateTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return checkUpdateInBackground((Void[])aobj);
    }

    protected Object checkUpdateInBackground(Void avoid[])
    {
        FolderViewState folderviewstate;
        try
        {
            folderviewstate = MailFacade.currentAccount();
        }
        catch(Exception exception)
        {
            // Every exception is logged and swallowed, so a failure reaches the callback as a null
            // result.
            Log.w("UICommand", (new StringBuilder()).append("check update failed: ").append(exception.getMessage()).toString());
            folderviewstate = null;
        }
        return folderviewstate;
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        if(callback != null)
            callback.onEvent(obj);
    }

    final ResultCallback callback;

    CheckUpdateTask(ResultCallback resultcallback)
    {
        callback = resultcallback;
    }
}
