/*
 * Posted by MailListFooter.updateAnimations. Starts the footer's load-more animation if it is not
 * running.
 */
package com.netease.mobimail.module.maillist;

class StartSearchAnimationTask implements Runnable {

    StartSearchAnimationTask(MailListFooter footer) {
        this.footer = footer;
    }

    final MailListFooter footer;

    @Override
    public void run() {
        if (!footer.loadMoreAnimation.isRunning()) {
            footer.loadMoreAnimation.start();
        }
    }
}
