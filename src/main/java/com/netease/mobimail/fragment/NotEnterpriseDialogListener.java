/*
 * Button handler for the not-enterprise-account dialog: closes the dialog and, after 100 ms, moves
 * focus back to the login email field so the address can be corrected.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class NotEnterpriseDialogListener implements DialogButtonListener {
    final LoginResultCallback parent;

    NotEnterpriseDialogListener(LoginResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.fragment.requestFocusDelayed(parent.fragment.emailInput, 100);
    }
}
