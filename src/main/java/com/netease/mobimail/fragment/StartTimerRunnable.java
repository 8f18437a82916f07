/*
 * Runnable that starts the fragment's download animation; downloadAnimation has to be assigned
 * before this runs.
 */
package com.netease.mobimail.fragment;

class StartTimerRunnable implements Runnable {
    final MailReadFragment fragment;

    StartTimerRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.downloadAnimation.start();
    }
}
