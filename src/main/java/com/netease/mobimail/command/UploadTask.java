/*
 * Runs MailFacade.register with an account string and an attachment id on a pool thread, with an
 * UploadProgressListener reporting progress. Each progress array holds one percentage and goes to
 * the callback's onPreview. The final code, 0 or the MailException's error code, goes to onResult.
 * Cancelling makes the listener throw code 21, which becomes the reported code when register lets
 * it through.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

final class UploadTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return uploadInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleUploadResult((Integer)obj);
    }

    @Override
    protected void onProgressUpdate(Object aobj[])
    {
        publishUploadProgress((Integer[])aobj);
    }

    protected Integer uploadInBackground(Void avoid[])
    {
        UploadProgressListener uploadprogresslistener = new UploadProgressListener(this);
        try
        {
            MailFacade.register(account, attachmentId, uploadprogresslistener);
        }
        catch(MailException mailexception)
        {
            // The exception is turned into its error code so onPostExecute can cast the result to
            // Integer.
            return mailexception.getErrorCode();
        }
        return Integer.valueOf(0);
    }

    protected void handleUploadResult(Integer integer)
    {
        if(callback != null)
            callback.onResult(integer.intValue(), null);
    }

    protected void publishUploadProgress(Integer ainteger[])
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

    UploadTask(String s, String s1, PickerCallback pickercallback)
    {
        account = s;
        attachmentId = s1;
        callback = pickercallback;
    }
}
