/*
 * Wraps one partial wake lock, created in the constructor, which keeps the CPU running while held.
 * acquire and release pass straight through to it.
 */
package com.netease.mobimail.service;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHelper {

    private PowerManager.WakeLock wakeLock = null;

    public WakeLockHelper(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
        }
    }

    public void acquire() {
        if (wakeLock != null) {
            // Wake locks count references by default, so each acquire needs its own matching
            // release.
            wakeLock.acquire();
        }
    }

    public void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

}
