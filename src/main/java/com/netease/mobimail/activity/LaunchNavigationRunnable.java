/*
 * Decides where the launch screen goes next, retrying through handler posts of the activity's
 * delayedTask. While no session is active it retries after 500 ms. Once active, it shows the ad
 * the first time, and if that made an ad appear it waits 1000 ms; otherwise it runs version
 * checks, may add a shortcut, opens the mail center or the login screen, and finishes.
 */
package com.netease.mobimail.activity;

import android.content.Intent;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.guide.LaunchTracker;
import com.netease.mobimail.util.NetworkTypeHelper;

class LaunchNavigationRunnable implements Runnable {
    final LaunchActivity activity;

    LaunchNavigationRunnable(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(!this.activity.isFinishing()) {
            if(!UICommand.isSessionActive()) {
                this.activity.handler.postDelayed(this.activity.delayedTask, 500);
            }
            else {
                // Snapshot of the flag so the next check can tell whether showAd just set it; an
                // ad shown on an earlier pass falls through to navigation.
                boolean adShownBefore = this.activity.adShown;
                if(!adShownBefore) this.activity.showAd();
                if(this.activity.adShown && !adShownBefore) {
                    this.activity.handler.postDelayed(this.activity.delayedTask, 1000);
                }
                else {
                    LaunchTracker.getInstance().checkVersion(this.activity);
                    if(!UICommand.hasLocalCache() && !this.activity.hasShortcut()) {
                        this.activity.addShortcut();
                    }

                    // Server version check runs only for network type 1; LaunchAccountCallback
                    // handles its result.
                    if(1 == NetworkTypeHelper.getInstance().getNetworkType()) {
                        UICommand.checkVersion(new LaunchAccountCallback(this));
                    }

                    Intent intent = null;
                    if(UICommand.getCurrentAccount() != null) {
                        intent = new Intent(this.activity, MailCenterActivity.class);
                        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing mail-center
                        // instance is reused with the activities above it cleared.
                        intent.setFlags(67108864);
                        this.activity.startActivity(intent);
                    }
                    else {
                        intent = new Intent(this.activity, LoginActivity.class);
                        this.activity.startActivity(intent);
                    }

                    // Zero enter and exit animations, so the launch screen leaves without a
                    // transition.
                    this.activity.overridePendingTransition(0, 0);
                    this.activity.finish();
                }
            }
        }
    }
}
