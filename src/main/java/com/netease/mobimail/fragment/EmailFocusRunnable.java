/*
 * Moves focus to the login password field; LoginEditorActionListener posts it with a 100 ms delay
 * after the email field's next action.
 */
package com.netease.mobimail.fragment;

class EmailFocusRunnable implements Runnable {
    final LoginEditorActionListener parent;

    EmailFocusRunnable(LoginEditorActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.fragment.passwordInput.requestFocus();
    }
}
