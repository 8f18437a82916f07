/*
 * Pool entry pairing an ImapConnection with its account id and an in-use flag, which
 * ImapConnectionPool reads and sets under its lock.
 */
package com.netease.mobimail.imap.folder;

public class PooledConnection
{
    private ImapConnection connection;
    private boolean available;
    /**
     * Key under which the pool files this entry; release uses it to find the entry's list.
     */
    private Long accountId;
    final ImapConnectionPool pool;

    public PooledConnection(ImapConnectionPool pool)
    {
        this.pool = pool;
        // Starts available, but acquire sets it to false before handing it out.
        available = true;
    }

    public ImapConnection getConnection()
    {
        return connection;
    }


    public void setConnection(ImapConnection connection)
    {
        this.connection = connection;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public Long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(Long accountId)
    {
        this.accountId = accountId;
    }
}
