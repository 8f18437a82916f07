/*
 * Base type for parsed IMAP response nodes; EMPTY is what list accessors return when a position
 * holds nothing.
 */
package com.netease.mobimail.imap.folder;

public abstract class ImapResponse
{

    public static final ImapResponse EMPTY = new EmptyImapResponse();

    public ImapResponse()
    {
    }

    public abstract boolean isString();

    public abstract boolean isList();

}
