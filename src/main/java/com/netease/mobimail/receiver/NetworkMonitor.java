/*
 * Holds the network state shared with NetChangeReceiver: the last known type, the listener list
 * and the lock guarding both. start seeds the type and registers the receiver for connectivity
 * broadcasts once, and stop unregisters it. Listeners may be added or removed at any time under
 * the same lock.
 */
package com.netease.mobimail.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.mobimail.util.NetworkTypeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听器<br/>
 */
public final class NetworkMonitor {
    /**
     * Stays -1 until start reads the real type; NetChangeReceiver compares against this value and
     * updates it.
     */
    static int networkType = -1;
    static byte[] lock = new byte[0];
    static List listeners = new ArrayList();

    public static void addListener(NetworkListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * 全局上下文
     */
    private static Context appContext = null;

    /**
     * 开启网络状态监听器<br/>
     * <p>
     * context, 应用上下文<br/>
     */
    public static void start(final Context context) {
        // 防止频繁注册
        if (appContext == null) {
            appContext = context;
            // Read before registering, so the first broadcast notifies listeners only if the type
            // really changed.
            networkType = NetworkTypeHelper.getInstance().getNetworkType();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(NetChangeReceiver.getInstance(),
                    filter);
        }
    }

    /**
     * 关闭网络状态监听器<br/>
     */
    public static void stop() {
        if (appContext != null) {
            appContext.unregisterReceiver(NetChangeReceiver.getInstance());
            appContext = null;
        }
    }
}
