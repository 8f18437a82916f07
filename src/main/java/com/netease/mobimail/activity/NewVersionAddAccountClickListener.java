/*
 * Guide-screen button that sends the user to domain selection to add an account. It records a
 * statistic and closes the guide.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.view.View;

import com.netease.mobimail.module.stat.StatisticsManager;

class NewVersionAddAccountClickListener implements View.OnClickListener {
    final NewVersionGuideActivity activity;

    NewVersionAddAccountClickListener(NewVersionGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Disabled at once so repeated taps cannot start the activity twice before finish takes
        // effect.
        activity.addButton.setEnabled(false);

        Intent i = new Intent(activity, ChooseDomainActivity.class);
        activity.startActivity(i);
        StatisticsManager.getInstance().recordCount("add-ext-account-from-guide", 1, new Object[0]);
        activity.finish();
    }
}
