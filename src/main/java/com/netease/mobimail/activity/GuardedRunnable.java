/*
 * Wraps a runnable so it runs only while RegisterActivity's isActive flag is true; an inactive
 * activity or a null inner runnable makes run do nothing.
 */
package com.netease.mobimail.activity;

class GuardedRunnable implements Runnable {
    final RegisterActivity activity;

    final Runnable runnable;

    GuardedRunnable(RegisterActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if((this.activity.isActive) && (this.runnable != null)) {
            this.runnable.run();
        }
    }
}
