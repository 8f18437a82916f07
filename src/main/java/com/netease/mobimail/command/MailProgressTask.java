/*
 * Refreshes an account's inbox through MailFacade.refreshInbox on a pool thread.
 * LoadProgressListener posts progress arrays, which reach the callback's onPreview while the task
 * is not cancelled. Both return paths give 0, so onResult always receives 0.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

final class MailProgressTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return loadInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleLoadResult((Integer)obj);
    }

    @Override
    protected void onProgressUpdate(Object aobj[])
    {
        // Progress is dropped once the task is cancelled, so the callback gets no more previews
        // after that.
        if(!isCancelled() && callback != null)
            callback.onPreview(aobj);
    }

    protected Integer loadInBackground(Void avoid[])
    {
        LoadProgressListener loadprogresslistener = new LoadProgressListener(this);
        // With no account the refresh is skipped and the callback still gets 0.
        if(account == null)
            return Integer.valueOf(0);
        MailFacade.refreshInbox(account, loadprogresslistener);
        return Integer.valueOf(0);
    }

    protected void handleLoadResult(Integer integer)
    {
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    // publishProgress is protected; lets the progress listener post updates
    void reportProgress(Object... values)
    {
        publishProgress(values);
    }

    final MailAccount account;
    final PickerCallback callback;

    MailProgressTask(MailAccount mailaccount, PickerCallback pickercallback)
    {
        account = mailaccount;
        callback = pickercallback;
    }
}
