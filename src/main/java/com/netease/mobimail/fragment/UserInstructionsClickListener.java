/*
 * On a click, passes the clicked view's context and the address in
 * RegisterPasswordFragment.URI_NEXT to UiUtils.openUrl.
 */
package com.netease.mobimail.fragment;

import android.view.View;
import com.netease.mobimail.util.UiUtils;

/**
 * Opens the user instructions page.
 */
class UserInstructionsClickListener implements View.OnClickListener {
    final RegisterPasswordFragment fragment;

    UserInstructionsClickListener(RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UiUtils.openUrl(v.getContext(), RegisterPasswordFragment.URI_NEXT);
    }
}
