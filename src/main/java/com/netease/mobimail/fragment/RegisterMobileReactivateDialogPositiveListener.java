/*
 * After the confirmation closes, advances to the next step with the number stored on the fragment
 * and the reactivation flag set.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

/**
 * Confirms activating the number's mailbox again: the next step, as a reactivation.
 */
class RegisterMobileReactivateDialogPositiveListener implements DialogButtonListener {
    final RegisterMobileFragment fragment;

    RegisterMobileReactivateDialogPositiveListener(RegisterMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.mListener != null) {
            // true marks this as reactivating the number's existing mailbox rather than a new
            // registration. Nothing is sent when no listener is attached.
            fragment.mListener.onNextStep(RegisterMobileFragment.URI_NEXT_STEP, fragment.mobile, true);
        }
    }
}
