/*
 * Click handler that makes the account settings activity switch to page 1, 9, titled with the
 * sender name label.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class SenderNameClickListener implements View.OnClickListener {
    final PrefAccountFragment fragment;

    SenderNameClickListener(PrefAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.switchPage(1, 9, "发件人名称");
    }
}
