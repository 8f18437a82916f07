/*
 * Joins the two completions of one timed poll, the service state refresh and the account sync, and
 * passes through to the outer callback on the second onDone.
 */
package com.netease.mobimail.service;

class PollCountdownCallback implements DoneCallback {

    final TimerPollTask poller;
    final DoneCallback callback;

    int expected;
    int done;

    PollCountdownCallback(TimerPollTask poller, DoneCallback callback) {
        this.poller = poller;
        this.callback = callback;
        this.expected = 2;
        this.done = 0;
    }

    @Override
    public synchronized void onDone() {
        ++done;
        if (done >= expected && callback != null) {
            callback.onDone();
        }
    }
}
