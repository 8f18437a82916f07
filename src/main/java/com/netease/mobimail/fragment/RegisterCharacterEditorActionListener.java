/*
 * Treats every keyboard action on the name field as Next, whatever its id or event.
 */
package com.netease.mobimail.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action on the name: Next.
 */
class RegisterCharacterEditorActionListener implements TextView.OnEditorActionListener {
    final RegisterCharacterFragment fragment;

    RegisterCharacterEditorActionListener(RegisterCharacterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        fragment.next();
        // Returning true consumes the action, so the editor's default handling does not also run.
        return true;
    }
}
