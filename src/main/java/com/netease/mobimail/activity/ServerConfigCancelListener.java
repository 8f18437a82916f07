/*
 * Cancel button handler: sets result code 0, which is Activity.RESULT_CANCELED, and finishes
 * ServerConfigActivity without verifying anything.
 */
package com.netease.mobimail.activity;

import android.view.View;

class ServerConfigCancelListener implements View.OnClickListener {
    final ServerConfigActivity activity;

    ServerConfigCancelListener(ServerConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
