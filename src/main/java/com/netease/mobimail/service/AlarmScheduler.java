/*
 * Schedules and cancels AlarmManager alarms that start TimerService with an "id" extra. Both
 * methods build the same PendingIntent, using the id as its request code, so cancelAlarm with an
 * id removes the alarm that scheduleAlarm set with that id. Alarms count elapsed realtime and wake
 * the device when they fire.
 */
package com.netease.mobimail.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class AlarmScheduler {

    public static void scheduleAlarm(Context context, Integer id, long interval, boolean repeat) {
        final AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        final Intent intent = new Intent(context, TimerService.class);
        intent.putExtra("id", id);
        // The id must not be null, because it is unboxed into the request code. Different ids give
        // separate PendingIntents, so their alarms don't replace each other.
        final PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_IMMUTABLE);

        if (repeat) {
            // The first trigger is interval milliseconds from now and the alarm then repeats every
            // interval: 60000 fires at +60 s, +120 s and so on.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, Integer id) {
        final Intent intent = new Intent(context, TimerService.class);
        intent.putExtra("id", id);
        final PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_IMMUTABLE);

        final AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

}
