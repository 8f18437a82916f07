/*
 * Gets the folder's last UID by asking the owner for "*", which IMAP uses for the largest value in
 * a range.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.error.MailException;

class LastUidFinder
{
    final ImapFolder owner;

    LastUidFinder(ImapFolder imapfolder)
    {
        owner = imapfolder;
    }

    public long getLastUid() throws MailException
    {
        return owner.findUid("*");
    }
}
