/*
 * Moves focus to one recipient address field when run, so the focus request can be posted to a
 * handler instead of made at once.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.widget.MailComposeAddressInputView;

class AddressInputFocusRunnable implements Runnable {
    final MailComposeActivity activity;
    final MailComposeAddressInputView addressInput;

    AddressInputFocusRunnable(MailComposeActivity activity, MailComposeAddressInputView addressInputView) {
        this.activity = activity;
        addressInput = addressInputView;
    }

    @Override
    public void run() {
        addressInput.requestFocus();
    }
}
