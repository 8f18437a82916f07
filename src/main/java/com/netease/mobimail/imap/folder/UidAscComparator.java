/*
 * Orders Long UIDs from smallest to largest.
 */
package com.netease.mobimail.imap.folder;

import java.util.Comparator;

final class UidAscComparator
    implements Comparator
{

    UidAscComparator()
    {
    }

    public int compare(Object lhs, Object rhs)
    {
        return compareUidsAscending((Long)lhs, (Long)rhs);
    }

    public int compareUidsAscending(Long first, Long second)
    {
        // Example: 3 against 7 gives a negative result, so 3 sorts first.
        return Long.compare(first, second);
    }
}
