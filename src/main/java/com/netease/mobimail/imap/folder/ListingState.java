/*
 * Collected items of a folder listing plus a flag marking it finished; both start empty and false.
 */
package com.netease.mobimail.imap.folder;

import java.util.ArrayList;
import java.util.List;

class ListingState
{
    private List items;
    private boolean complete;
    final ImapFolder owner;

    ListingState(ImapFolder imapfolder)
    {
        owner = imapfolder;
        complete = false;
        items = new ArrayList();
    }

    public List getItems()
    {
        return items;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }
}
