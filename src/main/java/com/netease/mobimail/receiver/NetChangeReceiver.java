/*
 * Receives connectivity broadcasts for NetworkMonitor and asks NetworkTypeHelper for the current
 * type. Only when that type differs from the one NetworkMonitor last stored does it notify every
 * registered NetworkListener and store the new type.
 */
package com.netease.mobimail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.mobimail.util.NetworkTypeHelper;

/**
 * 网络状态变化广播接收器<br/>
 */
class NetChangeReceiver extends BroadcastReceiver {
    /**
     * 实例
     */
    private static NetChangeReceiver instance = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("NetChangeReceiver", "network state changed");
        int newType = NetworkTypeHelper.getInstance().getNetworkType();

        // Repeated broadcasts with an unchanged type are dropped here; e.g. a stored type 1 and a
        // new type 1 notify nobody.
        if (newType == NetworkMonitor.networkType) {
            return;
        }

        synchronized (NetworkMonitor.lock) {
            for (Object listener : NetworkMonitor.listeners) {
                NetworkListener l = (NetworkListener) listener;
                l.onNetworkChanged(newType);
            }

            NetworkMonitor.networkType = newType;
        }
    }

    /**
     * 获得实例
     *
     * @return 实例
     */
    public synchronized static NetChangeReceiver getInstance() {
        if (instance == null) {
            instance = new NetChangeReceiver();
        }

        return instance;
    }
}
