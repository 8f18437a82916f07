/*
 * Resets the app lock state in LockManager each time the screen turns off: it disables the lock,
 * makes it visible and marks it unlocked. register and unregister use the stored context as a
 * guard, so repeated register calls add only one registration, and unregister makes a new
 * registration possible.
 */
package com.netease.mobimail.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.mobimail.module.lock.LockManager;

public class ScreenOffReceiver extends BroadcastReceiver {
    /**
     * 上下文
     */
    private Context context = null;

    @Override
    public void onReceive(Context cxt, Intent intent) {
        LockManager.getInstance().setLockEnabled(false);
        LockManager.getInstance().setLockVisible(true);
        LockManager.getInstance().setLocked(false);
    }

    public void register(final Context cxt) {
        if (this.context == null) {
            this.context = cxt;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            this.context.registerReceiver(this, filter);
        }
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }
}
