/*
 * Holds one fetch's requested item kinds together with the results collected for it, for use by
 * the owning folder. Items are checked with hasItem, results are appended or replaced, and clear
 * empties both lists.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.db.entity.MailAttachment;

import java.util.ArrayList;
import java.util.List;

class FetchRequest
{
    private List requestedItems;
    private List fetchedResults;
    final ImapFolder owner;

    FetchRequest(ImapFolder imapfolder)
    {
        owner = imapfolder;
        requestedItems = new ArrayList();
        fetchedResults = new ArrayList();
    }

    public void addItem(FetchItem item)
    {
        requestedItems.add(item);
    }

    public boolean hasItem(FetchItem item)
    {
        return requestedItems.contains(item);
    }

    public List getResults()
    {
        return fetchedResults;
    }

    public void setResults(List resultList)
    {
        // Replaces the list reference rather than copying, so later addResult and clear calls act
        // on the caller's list.
        fetchedResults = resultList;
    }

    public void addResult(MailAttachment att)
    {
        fetchedResults.add(att);
    }

    public void clear()
    {
        // Both lists are reused after this call, so one FetchRequest can serve several fetches in
        // turn.
        fetchedResults.clear();
        requestedItems.clear();
    }
}
