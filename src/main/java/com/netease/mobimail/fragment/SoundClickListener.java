/*
 * On click, calls the activity's switchPage with 0, 7 and the text "声音".
 */
package com.netease.mobimail.fragment;

import android.view.View;

class SoundClickListener implements View.OnClickListener {

    final PrefMainFragment fragment;

    SoundClickListener(PrefMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        fragment.mActivity.switchPage(0, 7, "声音");
    }
}
