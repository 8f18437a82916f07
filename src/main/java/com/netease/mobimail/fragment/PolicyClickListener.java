/*
 * Click listener that opens RegisterPasswordFragment.URI_DONE with UiUtils.openUrl.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import com.netease.mobimail.util.UiUtils;

/**
 * Opens the privacy policy page.
 */
class PolicyClickListener implements View.OnClickListener {
    final RegisterPasswordFragment fragment;

    PolicyClickListener(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view supplies the context, so the held fragment is not needed here.
        UiUtils.openUrl(v.getContext(), RegisterPasswordFragment.URI_DONE);
    }
}
