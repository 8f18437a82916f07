package com.netease.mobimail.imap.folder;

class LastUidFinder
{
    final ImapFolder owner;

    LastUidFinder(ImapFolder imapfolder)
    {
        owner = imapfolder;
    }

    public long getLastUid()
    {
        return owner.findUid("*");
    }
}
