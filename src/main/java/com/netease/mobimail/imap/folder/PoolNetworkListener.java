/*
 * Empties the connection pool on any network change, because sockets opened on the old network
 * cannot be reused.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.receiver.NetworkListener;

final class PoolNetworkListener
    implements NetworkListener
{

    PoolNetworkListener()
    {
    }

    public void onNetworkChanged(int networkType)
    {
        ImapConnectionPool.instance.clearPool();
    }
}
