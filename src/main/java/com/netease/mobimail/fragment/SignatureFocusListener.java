/*
 * Focus listener on the signature field. When the field loses focus while enabled, it saves the
 * field's text as the account's local signature and passes the account to
 * UICommand.deleteAccountCleanup.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;

class SignatureFocusListener implements View.OnFocusChangeListener {

    final PrefSignatureFragment fragment;

    SignatureFocusListener(PrefSignatureFragment f) { this.fragment = f; } 
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && fragment.mEtSignature.isEnabled()) {
            fragment.mAccount.setLocalSignature(fragment.mEtSignature.getText().toString());
            UICommand.deleteAccountCleanup(fragment.mAccount);
        }
    }

}
