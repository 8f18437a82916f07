/*
 * OK-button wrapper used by UiUtils.showChoiceDialog. It forwards the click to the wrapped
 * listener, which then alone decides whether the dialog closes. With a null listener it dismisses
 * the dialog itself.
 */
package com.netease.mobimail.util;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

final class ForwardingOkListener implements DialogButtonListener {
    final DialogButtonListener delegate;

    ForwardingOkListener(DialogButtonListener delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int buttonId) {
        if (delegate != null) {
            delegate.onButtonClick(dialog, buttonId);
        } else {
            dialog.dismiss();
        }
    }
}
