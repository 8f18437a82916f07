/*
 * Orders messages newest first by received date, for sorting the owning folder's messages.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.db.entity.MailMessage;

import java.util.Comparator;

class MessageDateComparator
    implements Comparator
{
    final ImapFolder owner;

    MessageDateComparator(ImapFolder imapfolder)
    {
        owner = imapfolder;
    }

    public int compare(Object lhs, Object rhs)
    {
        return compareDates((MailMessage)lhs, (MailMessage)rhs);
    }

    public int compareDates(MailMessage lhs, MailMessage rhs)
    {
        // Comparing rhs to lhs reverses the natural order, so a later date sorts earlier.
        return rhs.getReceivedDate().compareTo(lhs.getReceivedDate());
    }
}
