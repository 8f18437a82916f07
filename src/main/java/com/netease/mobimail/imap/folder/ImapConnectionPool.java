/*
 * Shares ImapConnection objects per account id through one lazily created instance. acquire hands
 * out the first idle connection in that account's list, or appends a new one, and marks it in use.
 * release returns a connection to idle only when the account has no other idle one; otherwise it
 * closes and drops it, so an account keeps at most one idle connection. Network changes and
 * account event 2 empty the whole pool through the listeners registered in getInstance.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.receiver.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps IMAP connections per account id and hands out the ones not in use.
 */
public final class ImapConnectionPool
{

    /**
     * Visible to the package so the listeners can reach the pool without getInstance.
     */
    static ImapConnectionPool        instance;
    /**
     * Maps each account id (Long) to its list of PooledConnection entries.
     */
    private HashMap                     connectionsByAccount;

    public static synchronized ImapConnectionPool getInstance()
    {
        if (instance == null)
        {
            instance = new ImapConnectionPool();
            // The listeners are registered once, together with the first creation of the instance.
            NetworkMonitor.addListener(new PoolNetworkListener());
            UICommand.addListener(new PoolAccountListener());
        }
        return instance;
    }

    public synchronized void clearPool()
    {
        if (connectionsByAccount != null)
        {
            for (Iterator lists = connectionsByAccount.values().iterator(); lists.hasNext();)
            {
                List list = (List)lists.next();
                for (Iterator iterator = list.iterator(); iterator.hasNext();)
                {
                    // one in use is closed by its release
                    PooledConnection pooled = (PooledConnection)iterator.next();
                    if (pooled.isAvailable())
                        pooled.getConnection().disconnect();
                }
            }
            // After the map is cleared, in-use connections are in no list, so their release
            // reaches the close at the end of release.
            connectionsByAccount.clear();
        }
    }
    private ImapConnectionPool()
    {
        connectionsByAccount = new HashMap();
    }

    public synchronized PooledConnection acquire(ImapFolderClient client)
    {
        PooledConnection candidate = null;
        Long uid = client.getAccountId();
        if (connectionsByAccount.containsKey(uid))
        {
            List list = (List)connectionsByAccount.get(client.getAccountId());
            PooledConnection pooledConnection;
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                pooledConnection = (PooledConnection)iterator.next();
                if (pooledConnection.isAvailable())
                {
                    candidate = pooledConnection;
                    break;
                }
            }

            // A new connection is not yet connected; the session opens it through connect or its
            // first command.
            if (candidate == null)
            {
                candidate = new PooledConnection(this);
                candidate.setConnection(new ImapConnection(client));
                candidate.setAccountId(uid);
                list.add(candidate);
            }
            // Marking in use inside this synchronized method stops two threads from getting the
            // same entry.
            candidate.setAvailable(false);
        } else
        {
            List target = new ArrayList();
            candidate = new PooledConnection(this);
            candidate.setConnection(new ImapConnection(client));
            candidate.setAvailable(false);
            candidate.setAccountId(uid);
            target.add(candidate);
            connectionsByAccount.put(uid, target);
        }
        return candidate;
    }


    public void release(PooledConnection pooledConnection)
    {
        // Locks the same monitor as acquire and clearPool.
        synchronized (this)
        {
            if (connectionsByAccount != null && pooledConnection != null && connectionsByAccount.containsKey(pooledConnection.getAccountId()))
            {
                List list = (List)connectionsByAccount.get(pooledConnection.getAccountId());
                for (Iterator iterator = list.iterator(); iterator.hasNext();)
                {
                    PooledConnection connection = (PooledConnection)iterator.next();
                    // Another idle entry already exists, so this one is closed and removed rather
                    // than kept.
                    if (pooledConnection != connection && connection.isAvailable())
                    {
                        pooledConnection.getConnection().disconnect();
                        list.remove(pooledConnection);
                        return;
                    }
                }

                // There is no other idle entry, so this one stays open and becomes available to
                // the next acquire.
                if (list.contains(pooledConnection))
                {
                    pooledConnection.setAvailable(true);
                    return;
                }
            }
            // An entry that is not in the pool, for example after clearPool, is simply closed.
            if (pooledConnection != null)
                pooledConnection.getConnection().disconnect();
        }
    }



}
