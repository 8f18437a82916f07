/*
 * Posted after a configuration change so the account list is trimmed once the re-shown pop-up has
 * its new size.
 */
package com.netease.mobimail.fragment;

class UpdatePopupRunnable implements Runnable {

    final MailFolderFragment fragment;
    
    UpdatePopupRunnable(MailFolderFragment f) {
        fragment = f;
    }
    @Override
    public void run() {
        fragment.adjustAccountListHeight();
    }

}
