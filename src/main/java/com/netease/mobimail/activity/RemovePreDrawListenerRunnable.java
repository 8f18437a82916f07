/*
 * Posted by LaunchPreDrawListener; unregisters the activity's stored pre-draw listener from the
 * root view's tree observer, then clears that field.
 */
package com.netease.mobimail.activity;

class RemovePreDrawListenerRunnable implements Runnable {
    final LaunchPreDrawListener listener;

    RemovePreDrawListenerRunnable(LaunchPreDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.rootView.getViewTreeObserver().removeOnPreDrawListener(this.listener.activity.preDrawListener);
        this.listener.activity.preDrawListener = null;
    }
}
