/*
 * On click, calls the activity's switchPage with 1, 11 and the text "文件夹设置".
 */
package com.netease.mobimail.fragment;

import android.view.View;

class FolderSettingsClickListener implements View.OnClickListener {

    final PrefAccountFragment fragment;

    FolderSettingsClickListener(PrefAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.switchPage(1, 11, "文件夹设置");
    }
}
