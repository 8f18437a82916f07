/*
 * Posted by AccountDropdownClickListener to refresh the account adapter of that listener's
 * fragment after the pop-up is shown.
 */
package com.netease.mobimail.fragment;

class NotifyAdapterRunnable implements Runnable {

    final AccountDropdownClickListener owner;
    
    NotifyAdapterRunnable(AccountDropdownClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.refreshAccountAdapter();
    }

}
