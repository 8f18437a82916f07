/*
 * Dialog button handler whose only action is dismissing the dialog, for any button index; the held
 * fragment is not consulted.
 */
package com.netease.mobimail.fragment;

import android.content.DialogInterface;

import com.netease.mobimail.widget.DialogButtonListener;

class DialogDismissListener implements DialogButtonListener {
    final MailReadFragment fragment;

    DialogDismissListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
