/*
 * Guide-screen start button that opens MailCenterActivity and closes the guide.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.view.View;

class NewVersionStartClickListener implements View.OnClickListener {
    final NewVersionGuideActivity activity;

    NewVersionStartClickListener(NewVersionGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Disabled at once so repeated taps cannot launch twice.
        activity.okButton.setEnabled(false);

        Intent i = new Intent(activity, MailCenterActivity.class);
        // If MailCenterActivity is already in the task, the activities above it are cleared.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }
}
