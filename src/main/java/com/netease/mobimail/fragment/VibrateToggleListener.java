/*
 * Switch listener on the sound settings page that passes each switch state unchanged to
 * UICommand.setVibrateEnabled. It reads no state from its fragment.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

class VibrateToggleListener implements SwitchStateListener {
    final PrefSoundConfigFragment fragment;

    VibrateToggleListener(PrefSoundConfigFragment f) { this.fragment = f; } 

    @Override
    public void onToggle(boolean checked) { 
        UICommand.setVibrateEnabled(checked);
    } 

}
