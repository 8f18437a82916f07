/*
 * Repeating timed poll that TimerService runs for id 1000.
 */
package com.netease.mobimail.service;

import android.util.Log;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.util.NetworkTypeHelper;

class TimerPollTask implements CallbackRegistrar {

    final BackgroundManager manager;

    TimerPollTask(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void register(DoneCallback callback) {
        // The next alarm is set first, with the daytime or night interval, so polling goes on even
        // if this sync never reports back.
        AlarmScheduler.scheduleAlarm(manager.context, 1000,
                BackgroundManager.pollInterval(), false);
        DoneCallback wrapper = new PollCountdownCallback(this, callback);

        UICommand.refreshServiceState(wrapper);

        if (NetworkTypeHelper.getInstance().isConnected()) {
            Log.i("BackgroundManager", "timing poll");
            manager.syncAll(wrapper);
        } else {
            // When offline, only an IDLE state becomes TIMEOUT, so a SCHEDULING state is left
            // alone; after a TIMEOUT, the next onDelayPoll syncs at once.
            if (manager.pollState == PollState.IDLE)
                manager.pollState = PollState.TIMEOUT;

            if (wrapper != null)
                wrapper.onDone();
        }
    }
}
