/*
 * Service started by alarms to run registered tasks. Tasks are kept in a static map by timer id.
 * Each start request reads the "id" extra, holds a WakeLockHelper while the task runs and passes
 * the task a ServiceStopCallback, and an unknown id stops the service at once.
 */
package com.netease.mobimail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TimerService extends Service {
    private static Map tasks = new HashMap();
    private WakeLockHelper timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Log.i("TimerService", "Timer Service started");

        // A lock left from an earlier start is released before a new one is taken, so at most one
        // is held at a time.
        if (timer != null) {
            timer.release();
            timer = null;
        }

        // A sticky restart with a null intent runs no task and holds no lock.
        if (intent != null) {
            timer = new WakeLockHelper(this);
            timer.acquire();
            int timerId = intent.getIntExtra("id", -1);
            CallbackRegistrar task = (CallbackRegistrar) tasks.get(timerId);

            if (task != null) {
                task.register(new ServiceStopCallback(this));
            } else {
                stopSelf();
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("TimerService", "destroy timer service");
        // The wake lock is held until the task's callback stops the service.
        if (timer != null) {
            timer.release();
            timer = null;
        }
    }

    public static void register(int timerId, CallbackRegistrar task) {
        tasks.put(timerId, task);
    }

    public static void clear() {
        tasks.clear();
    }
}
