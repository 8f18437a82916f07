/*
 * Orders Long UIDs from largest to smallest, for the owning folder.
 */
package com.netease.mobimail.imap.folder;

import java.util.Comparator;

class UidDescComparator
    implements Comparator
{
    final ImapFolder owner;

    UidDescComparator(ImapFolder imapfolder)
    {
        owner = imapfolder;
    }

    public int compare(Object lhs, Object rhs)
    {
        return compareUidsDescending((Long)lhs, (Long)rhs);
    }

    public int compareUidsDescending(Long first, Long second)
    {
        // Arguments are swapped: 3 against 7 gives a positive result, so 7 sorts first.
        return Long.compare(second, first);
    }
}
