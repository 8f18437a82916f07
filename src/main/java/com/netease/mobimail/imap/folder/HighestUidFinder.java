/*
 * Finds the largest UID in the owning folder by searching the full range 1:* and keeping the
 * maximum.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.error.MailException;

import java.util.Iterator;
import java.util.List;

class HighestUidFinder
{
    final ImapFolder owner;

    HighestUidFinder(ImapFolder imapfolder)
    {
        owner = imapfolder;
    }

    public long findMaxUid() throws MailException
    {
        List uids = owner.searchUids("1:*", false);
        // Starts at 0, so an empty folder yields 0.
        long uid = 0L;

        Long id;
        // The maximum is taken in the loop's update step; for example, 5, 12 and 9 give 12.
        for (Iterator iterator = uids.iterator(); iterator.hasNext(); uid = Math.max(uid, id.longValue()))
            id = (Long)iterator.next();

        return uid;
    }

}
