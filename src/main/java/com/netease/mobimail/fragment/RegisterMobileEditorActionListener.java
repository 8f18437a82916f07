/*
 * Treats every keyboard action on the mobile number field as Next, whatever its id.
 */
package com.netease.mobimail.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action on the mobile number: Next.
 */
class RegisterMobileEditorActionListener implements TextView.OnEditorActionListener {
    final RegisterMobileFragment fragment;

    RegisterMobileEditorActionListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        fragment.next();
        // Returning true consumes the action, so the editor's default handling does not also run.
        return true;
    }
}
