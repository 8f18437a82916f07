/*
 * Posted by MailListFooter.updateAnimations. Starts the footer's loading animation unless it is
 * already running.
 */
package com.netease.mobimail.module.maillist;

class StartLoadingAnimationTask implements Runnable {

    StartLoadingAnimationTask(MailListFooter footer) {
        this.footer = footer;
    }

    final MailListFooter footer;

    @Override
    public void run() {
        if (!footer.loadingAnimation.isRunning()) {
            footer.loadingAnimation.start();
        }
    }
}
