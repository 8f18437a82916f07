/*
 * Switch listener that forwards every toggle state, on or off, unchanged to changeDisturbTimeState
 * on the sound settings fragment.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.widget.SwitchStateListener;

class DisturbTimeToggleListener implements SwitchStateListener {
    final PrefSoundConfigFragment fragment;

    DisturbTimeToggleListener(PrefSoundConfigFragment f) { this.fragment = f; } 

    @Override
    public void onToggle(boolean checked) {
        fragment.changeDisturbTimeState(checked);
    } 

}
