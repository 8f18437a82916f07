/*
 * Opens the address held in RegisterSMSFragment.URI_CODE through UiUtils.openUrl, using the
 * context of the tapped view.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import com.netease.mobimail.util.UiUtils;

/**
 * Opens the user instructions page.
 */
class SmsUserInstructionsClickListener implements View.OnClickListener {
    final RegisterSMSFragment fragment;

    SmsUserInstructionsClickListener(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UiUtils.openUrl(v.getContext(), RegisterSMSFragment.URI_CODE);
    }
}
