/*
 * Borrows a pooled connection for the client's account, points it at this client, probes it with
 * NOOP and then runs the subclass hook. release hands it back to the pool. Subclasses may use
 * connection only between connect and release.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.error.MailException;

public abstract class AbstractImapSession
{
    protected ImapConnection            connection;
    private PooledConnection            pooled;

    public AbstractImapSession()
    {
    }

    protected void connect(ImapFolderClient client) throws MailException
    {
        // The pool marks the returned entry as in use until release gives it back.
        pooled = ImapConnectionPool.getInstance().acquire(client);
        connection = pooled.getConnection();
        connection.setAccount(client);

        try{
            // The probe closes the socket when no tagged OK comes back, and onConnected can then
            // reconnect.
            connection.checkConnection();
        }catch(MailException ex) {
            // 不关心是什么错误，因为只有一个作用，确定当前的连接状态
        }
        onConnected();
    }

    protected abstract void onConnected() throws MailException;

    protected void release()
    {
        connection = null;
        ImapConnectionPool.getInstance().release(pooled);
    }
}
