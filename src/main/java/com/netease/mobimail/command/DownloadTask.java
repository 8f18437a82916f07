/*
 * Runs MailFacade.login with an account string and an attachment id on a pool thread, with a
 * DownloadProgressListener reporting progress. Each progress array holds one percentage and goes
 * to the callback's onPreview. The final code, 0 or the MailException's error code, goes to
 * onResult. Cancelling makes the listener throw code 21, which becomes the reported code when
 * login lets it through.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

final class DownloadTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return downloadInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleDownloadResult((Integer)obj);
    }

    @Override
    protected void onProgressUpdate(Object aobj[])
    {
        publishDownloadProgress((Integer[])aobj);
    }

    protected Integer downloadInBackground(Void avoid[])
    {
        DownloadProgressListener downloadprogresslistener = new DownloadProgressListener(this);
        try
        {
            MailFacade.login(account, attachmentId, downloadprogresslistener);
        }
        catch(MailException mailexception)
        {
            // The exception is turned into its error code so onPostExecute can cast the result to
            // Integer.
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleDownloadResult(Integer integer)
    {
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    protected void publishDownloadProgress(Integer ainteger[])
    {
        if(callback != null)
            callback.onPreview(ainteger);
    }

    // publishProgress is protected; lets the progress listener post updates
    void reportProgress(Integer... values)
    {
        publishProgress(values);
    }

    final String account;
    final String attachmentId;
    final PickerCallback callback;

    DownloadTask(String s, String s1, PickerCallback pickercallback)
    {
        account = s;
        attachmentId = s1;
        callback = pickercallback;
    }
}
