package com.netease.mobimail.fragment;

class RefreshRunnable implements Runnable{

    final MailCenterListFragment fragment;
    
    RefreshRunnable(MailCenterListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A Runnable form of showMultiSelectBar, for callers that need it deferred.
        fragment.showMultiSelectBar();
    }
};
