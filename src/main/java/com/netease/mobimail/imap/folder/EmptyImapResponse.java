/*
 * Placeholder response that is neither a string nor a list, so typed accessors fall back to their
 * empty values.
 */
package com.netease.mobimail.imap.folder;

final class EmptyImapResponse extends ImapResponse
{
    EmptyImapResponse()
    {
    }

    public boolean isString()
    {
        return false;
    }

    public boolean isList()
    {
        return false;
    }

}
