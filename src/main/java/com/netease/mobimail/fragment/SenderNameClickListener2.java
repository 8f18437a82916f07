/*
 * On click, calls the activity's switchPage with 1, 9 and the text "发件人名称".
 */
package com.netease.mobimail.fragment;

import android.view.View;

class SenderNameClickListener2 implements View.OnClickListener {

    final PrefAccountFragment fragment;

    SenderNameClickListener2(PrefAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.switchPage(1, 9, "发件人名称");
    }
}
