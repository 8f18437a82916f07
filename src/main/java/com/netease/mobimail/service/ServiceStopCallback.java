/*
 * A DoneCallback that stops its TimerService through stopSelf when onDone runs.
 */
package com.netease.mobimail.service;

class ServiceStopCallback implements DoneCallback {

    final TimerService service;

    ServiceStopCallback(TimerService service) {
        super();
        this.service = service;
    }

    @Override
    public void onDone() {
        service.stopSelf();
    }

}
