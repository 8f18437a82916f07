/*
 * Click handler that hands verification to the activity's server preferences fragment; it neither
 * sets a result nor finishes the activity.
 */
package com.netease.mobimail.activity;

import android.view.View;

class ServerConfigVerifyListener implements View.OnClickListener {
    final ServerConfigActivity activity;

    ServerConfigVerifyListener(ServerConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.prefServerFragment.verify();
    }
}
