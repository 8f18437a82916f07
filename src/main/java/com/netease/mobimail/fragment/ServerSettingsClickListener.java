/*
 * On click, calls the activity's switchPage with 1, 10 and the text "服务器设置".
 */
package com.netease.mobimail.fragment;

import android.view.View;

class ServerSettingsClickListener implements View.OnClickListener {

    final PrefAccountFragment fragment;

    ServerSettingsClickListener(PrefAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.switchPage(1, 10, "服务器设置");
    }
}
