/*
 * For any network type other than 0, forces a push reconnect and asks for a delayed poll through
 * the current BackgroundManager.instance.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.receiver.NetworkListener;

class NetworkRecoveryListener implements NetworkListener {

    final BackgroundManager manager;

    NetworkRecoveryListener(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkChanged(int type) {
        if (type != 0) {
            BackgroundManager.instance.onPushAction(0);
            BackgroundManager.instance.onDelayPoll();
        }
    }
}
