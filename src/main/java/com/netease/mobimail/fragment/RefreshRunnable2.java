package com.netease.mobimail.fragment;

class RefreshRunnable2 implements Runnable {
    final MailReadFragment fragment;
    RefreshRunnable2(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only closes the mail; nothing is refreshed here.
     */
    @Override
    public void run() {
        fragment.closeMail();
    }
}
