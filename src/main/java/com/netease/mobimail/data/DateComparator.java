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
        // Newest first: 1 when date0 is before date1, 0 when they are equal, and -1 otherwise;
        // a message without a date sorts before one with a date.
        if (null != date0 && null != date1)
        {
            recult = date1.compareTo(date0);
        }
        else if (null == date0)
        {
            recult = (null == date1) ? 0 : -1;
        }
        else
        {
            recult = 1;
        }
        return recult;
    }
}
