/*
 * Switch listener on the signature page that writes the switch state to the account through
 * setDefaultAccount. It then updates the fragment's signature state to match and passes the
 * account to UICommand.deleteAccountCleanup.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

class SignatureToggleListener implements SwitchStateListener {

    final PrefSignatureFragment fragment;

    SignatureToggleListener(PrefSignatureFragment f) { this.fragment = f; } 
    
    @Override
    public void onToggle(boolean checked) {
        fragment.mAccount.setDefaultAccount(checked);
        fragment.setSignatureState(checked);
        UICommand.deleteAccountCleanup(fragment.mAccount);
    }

}
