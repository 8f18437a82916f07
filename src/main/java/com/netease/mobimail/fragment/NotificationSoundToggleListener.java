/*
 * Switch listener on the sound settings page. It updates the sound setting through UICommand and
 * shows the notification sound item while the switch is on.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.widget.SwitchStateListener;

class NotificationSoundToggleListener implements SwitchStateListener {
    final PrefSoundConfigFragment fragment;

    NotificationSoundToggleListener(PrefSoundConfigFragment f) { this.fragment = f; } 
    
    @Override
    public void onToggle(boolean checked) {
        UICommand.setSoundEnabled(!checked);
        // GONE takes the item out of the layout, so the rows below close the gap; INVISIBLE would
        // keep its space.
        fragment.mItemNotificationSound.setVisibility(checked ? View.VISIBLE : View.GONE);
    } 

}
