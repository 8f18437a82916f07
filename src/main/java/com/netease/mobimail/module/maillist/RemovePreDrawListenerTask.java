/*
 * Posted task that removes the footer's pre-draw listener from the list's current view tree
 * observer.
 */
package com.netease.mobimail.module.maillist;

class RemovePreDrawListenerTask implements Runnable {

    RemovePreDrawListenerTask(FooterPreDrawListener listener) {
        this.listener = listener;
    }
    FooterPreDrawListener listener;

    @Override
    public void run() {
        listener.footer.listView.getViewTreeObserver()
                .removeOnPreDrawListener(
                        listener.footer.preDrawListener);
    }
}
