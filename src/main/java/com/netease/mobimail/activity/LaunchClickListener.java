/*
 * Click handler that stores a push message's actions as the activity's pendingItems, marks the
 * message clicked and records its container through UICommand.setAdContainer; it starts no
 * navigation itself.
 */
package com.netease.mobimail.activity;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.AdContainer;
import com.netease.mobimail.model.ad.PushMessage;

class LaunchClickListener implements View.OnClickListener {
    final LaunchActivity activity;

    final PushMessage message;

    final AdContainer container;

    LaunchClickListener(LaunchActivity activity, PushMessage message, AdContainer container) {
        this.activity = activity;
        this.message = message;
        this.container = container;
    }

    @Override
    public void onClick(View view) {
        this.activity.pendingItems = this.message.getActions();
        this.message.setClicked(true);
        UICommand.setAdContainer(this.container);
    }
}
