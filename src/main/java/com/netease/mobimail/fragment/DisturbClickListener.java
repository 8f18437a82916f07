/*
 * Click handler on the sound settings fragment that calls switchPage(7, 5, ...) on its activity
 * with a fixed title.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class DisturbClickListener implements View.OnClickListener {
    final PrefSoundConfigFragment fragment;

    DisturbClickListener(PrefSoundConfigFragment f) { this.fragment = f; } 

    @Override
    public void onClick(View arg0) {
        fragment.mActivity.switchPage(7, 5, "免打扰时间");
    }

}
