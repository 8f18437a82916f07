/*
 * Orders mail accounts by ascending position and breaks ties by account id, so equal positions
 * still give a stable order.
 */
package com.netease.mobimail.data;

import com.netease.mobimail.db.entity.MailAccount;

import java.util.Comparator;

class PriorityComparator implements Comparator
{
    final DataManager owner;

    PriorityComparator( DataManager dm)
    {
        owner = dm;
    }

    @Override
    public int compare(Object obj0, Object obj1)
    {
        return comparePriority((MailAccount)obj0, (MailAccount)obj1);
    }

    public int comparePriority(MailAccount left, MailAccount right)
    {
        int nPosition0 = left.getPosition();
        int nPosition1 = right.getPosition();
        // The position difference gives the sign: positions 2 and 5 return -3, which puts the left
        // account first.
        return (nPosition0 != nPosition1) ? nPosition0 - nPosition1
                : left.getAccountId().compareTo (right.getAccountId());
    }
}
