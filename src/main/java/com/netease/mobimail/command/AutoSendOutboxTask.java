/*
 * Sends queued outbox mail for every account in the background and reports counts to a
 * RangeChangeListener on the UI thread. A first pass adds up each account's queued mails into
 * pendingCount. A second pass reads each account's outbox under its SyncState lock, skips mails
 * that are refused or gone, and sends the rest through UICommand.sendMailInternal with an
 * AutoSendProgressListener. Progress code 4109 follows each successful send, and 4110 carries a
 * percentage from the listener. onPostExecute hands the success and fail totals to the callback.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.FolderInfo;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.RangeChangeListener;
import com.netease.mobimail.module.cache.MessageFlagCache;
import com.netease.mobimail.module.cache.SyncState;
import com.netease.mobimail.module.stat.StatisticsManager;

import java.util.Iterator;
import java.util.List;

final class AutoSendOutboxTask extends ThreadPoolTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return sendOutboxInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleSendOutboxResult((Integer)obj);
    }

    @Override
    protected void onProgressUpdate(Object aobj[])
    {
        publishOutboxProgress((Integer[])aobj);
    }

    protected Integer sendOutboxInBackground(Void avoid[])
    {
        AutoSendProgressListener listener = new AutoSendProgressListener(this);
        DataManager datamanager = DataManager.getInstance();
        List list = datamanager.getAccounts();
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            MailAccount mailaccount = (MailAccount)iterator.next();
            // This pass only counts, so pendingCount starts as the sum of all outbox sizes and is
            // lowered later for each mail skipped.
            List cachedMails = datamanager.getCachedMails(mailaccount, "163ANDROID-LOCAL-OUT-BOX");
            if(cachedMails != null)
                pendingCount = pendingCount + cachedMails.size();
        }

        for(Iterator iterator1 = list.iterator(); iterator1.hasNext();)
        {
            MailAccount mailaccount1 = (MailAccount)iterator1.next();
            SyncState syncstate = SyncState.forAccount(mailaccount1);
            List outboxMails;
            synchronized(syncstate)
            {
                // An account whose SyncState flag is set is skipped and never reset. Reading under
                // the lock ties the flag check and the outbox read together.
                if(!syncstate.getFlag())
                    outboxMails = datamanager.copyCachedMails(mailaccount1, "163ANDROID-LOCAL-OUT-BOX");
                else
                    outboxMails = null;
            }
            if(outboxMails == null)
                continue;
            for(Iterator iterator2 = outboxMails.iterator(); iterator2.hasNext();)
            {
                MailMessageData mailmessagedata = (MailMessageData)iterator2.next();
                // When recordLatest returns false, the mail leaves pendingCount and is not sent.
                if(!syncstate.recordLatest(mailmessagedata.getId()))
                {
                    pendingCount = pendingCount - 1;
                    continue;
                }
                try
                {
                    // Re-checks that the mail is still in the outbox cache after the list was
                    // read; an absent mail leaves pendingCount.
                    if(datamanager.getCachedMail(mailaccount1, "163ANDROID-LOCAL-OUT-BOX", mailmessagedata.getId()) == null)
                    {
                        pendingCount = pendingCount - 1;
                        continue;
                    }
                    MailMessage mailmessage = datamanager.getMail(mailaccount1, mailmessagedata.getId());
                    if(mailmessage == null)
                    {
                        pendingCount = pendingCount - 1;
                        continue;
                    }
                    // sentCount counts every mail that reached this point, including ones skipped
                    // just below for their record state.
                    sentCount = sentCount + 1;
                    FolderInfo folderinfo = datamanager.getContactRecord(mailaccount1, mailmessage.getId().longValue());
                    boolean flag;
                    if(folderinfo != null)
                        flag = true;
                    else
                        flag = false;
                    // flag records whether a record exists and is passed on to sendMailInternal. A
                    // record with state one skips the send without changing the success or fail
                    // counts.
                    if(flag && folderinfo.hasStateOne())
                        continue;
                    // This is a reference comparison, so the mark is set only when the current
                    // account is this very object.
                    if(UICommand.getCurrentAccount() == mailaccount1)
                        MessageFlagCache.getInstance().markSpecial(mailmessage.getId());
                    // A return of 0 counts as success and publishes 4109, which becomes
                    // onDataChanged on the UI thread. Any other code counts as a failure.
                    if(UICommand.sendMailInternal(mailaccount1, mailmessage, false, flag, folderinfo, listener).intValue() == 0)
                    {
                        successCount = successCount + 1;
                        publishProgress(new Integer[] {
                            Integer.valueOf(4109)
                        });
                    } else
                    {
                        failCount = failCount + 1;
                    }
                }
                catch(MailException mailexception)
                {
                    // A MailException prints the trace and counts as a failure, and the loop
                    // goes on to the next mail.
                    mailexception.printStackTrace();
                    failCount = failCount + 1;
                }
            }

            // pendingCount is the total across all accounts minus the skips so far, not this
            // account's share. With outboxes of 3 and 2 and no skips, each account records 5.
            if(pendingCount > 0)
                StatisticsManager.getInstance().recordCount("op-auto-send-mail", pendingCount, new Object[0]);
            // Runs once for each account whose outbox was read, after all of that account's mails.
            syncstate.reset();
        }

        // The result is always null. onPostExecute reports from the counter fields instead.
        return null;
    }

    protected void handleSendOutboxResult(Integer integer)
    {
        if(callback != null)
            callback.onRangeInserted(successCount, failCount);
    }

    protected void publishOutboxProgress(Integer ainteger[])
    {
        if(callback != null)
        {
            int i = ainteger[0].intValue();
            // The code comes first in each array. 4109 arrives alone, while 4110 carries a
            // percentage as its second element, which is passed along with the pending and sent
            // counts.
            if(4109 == i)
                callback.onDataChanged();
            else
            if(4110 == i)
                callback.onRangeMoved(pendingCount, sentCount, ainteger[1].intValue());
        }
    }

    // publishProgress is protected; lets the progress listener post updates
    void reportProgress(Integer... values)
    {
        publishProgress(values);
    }

    final RangeChangeListener callback;
    /**
     * These counters are written on the background thread and read in the UI-thread callbacks.
     */
    int pendingCount;
    int sentCount;
    int successCount;
    int failCount;

    AutoSendOutboxTask(RangeChangeListener rangechangelistener)
    {
        pendingCount = 0;
        sentCount = 0;
        successCount = 0;
        failCount = 0;
        callback = rangechangelistener;
    }
}
