package com.netease.mobimail.fragment;

import android.view.View;

class SignatureClickListener implements View.OnClickListener {
    final PrefAccountFragment fragment;

    SignatureClickListener(PrefAccountFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the setting titled 签名 with ids 1 and 2.
     */
    @Override
    public void onClick(View view) {
        fragment.mActivity.switchPage(1, 2, "签名");
    }
}
