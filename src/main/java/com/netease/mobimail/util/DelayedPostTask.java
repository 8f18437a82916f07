/*
 * A Timer task that hands its work to the owner's handler through a ClearAndRunTask. cancel also
 * sets a flag, so a run that was already posted is skipped.
 */
package com.netease.mobimail.util;

import java.util.TimerTask;

class DelayedPostTask extends TimerTask {

    final BackoffScheduler owner;

    boolean cancelled;

    DelayedPostTask(BackoffScheduler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.post(new ClearAndRunTask(this));
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        return super.cancel();
    }

}
