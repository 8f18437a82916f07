/*
 * Posts the fragment's showMultiSelectBar call as a Runnable.
 */
package com.netease.mobimail.fragment;

class ShowMultiSelectBarRunnable implements Runnable{

    final MailCenterListFragment fragment;
    
    ShowMultiSelectBarRunnable(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showMultiSelectBar();
    }
};
