/*
 * Runnable whose only action is closing the fragment's open mail when it is run.
 */
package com.netease.mobimail.fragment;

class CloseMailRunnable implements Runnable {
    final MailReadFragment fragment;
    CloseMailRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.closeMail();
    }
}
