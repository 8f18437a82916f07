/*
 * Requests a new layout of the fragment's root view; getView must be non-null when this runs.
 */
package com.netease.mobimail.fragment;

class LayoutRequestRunnable implements Runnable{
    final MailCenterListFragment fragment;

    LayoutRequestRunnable(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getView().requestLayout();
    }
    
};
