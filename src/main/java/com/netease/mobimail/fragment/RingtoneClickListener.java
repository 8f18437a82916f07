/*
 * Click handler on the sound settings fragment that calls switchPage(7, 6, ...) on its activity
 * with a fixed title.
 */
package com.netease.mobimail.fragment;

import android.view.View;

class RingtoneClickListener implements View.OnClickListener {

    final PrefSoundConfigFragment fragment;

    RingtoneClickListener(PrefSoundConfigFragment f) { this.fragment = f; } 
    
    @Override
    public void onClick(View arg0) {
        fragment.mActivity.switchPage(7, 6, "提示音");
    }
    

}
