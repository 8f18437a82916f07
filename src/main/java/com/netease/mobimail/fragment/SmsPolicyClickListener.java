/*
 * Opens the address held in RegisterSMSFragment.URI_DONE, using the context of the tapped view.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import com.netease.mobimail.util.UiUtils;

/**
 * Opens the privacy policy page.
 */
class SmsPolicyClickListener implements View.OnClickListener {
    final RegisterSMSFragment fragment;

    SmsPolicyClickListener(RegisterSMSFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UiUtils.openUrl(v.getContext(), RegisterSMSFragment.URI_DONE);
    }
}
