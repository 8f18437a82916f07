/*
 * Click handler whose only action is calling switchPage(0, 4, ...) on the owning settings
 * fragment's activity, passing a fixed title string.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class AboutClickListener implements View.OnClickListener {

    final PrefMainFragment fragment;

    AboutClickListener(PrefMainFragment f) { this.fragment = f; } 
    
    @Override
    public void onClick(View arg0) {
        fragment.mActivity.switchPage(0, 4, "关于");
    }

}
