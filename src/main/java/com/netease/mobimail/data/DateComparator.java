package com.netease.mobimail.data;

import com.netease.mobimail.db.entity.MailMessageData;

import java.util.Comparator;
import java.util.Date;

class DateComparator
    implements Comparator
{
    final DataManager owner;

    DateComparator(DataManager dm)
    {
        owner = dm;
    }

    @Override
    public int compare(Object obj0, Object obj1)
    {
        return compareDates((MailMessageData)obj0, (MailMessageData)obj1);
    }

    public int compareDates(MailMessageData messageData0, MailMessageData messageData1)
    {
        int recult = -1;
        Date  date0 = messageData0.getReceivedDate();
        Date  date1 = messageData1.getReceivedDate();
        // Returns 1 when date0 is not after date1, and -1 otherwise, including when either date is
        // null. It never returns 0, so equal dates give 1.
        if (null != date0 && null != date1 && !date0.after(date1))
        {
            recult = 1;
        }
        return recult;
    }
}
