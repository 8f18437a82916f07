/*
 * Toggles the attachment screen's header on each tap: a visible header is hidden with a fade-out
 * and a hidden one is shown with a fade-in. The host's fullscreen setting is switched at the same
 * time, off when hiding and on when showing. The header's current visibility is the only state it
 * uses, so repeated taps alternate between the two branches.
 */
package com.netease.mobimail.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;
import com.netease.mobimail.widget.zoom.TapListener;

class AttachToggleListener implements TapListener {

    final AttachDownloadAdapter owner;

    AttachToggleListener(AttachDownloadAdapter ownerClass) {
        owner = ownerClass;
    }

    public void onTap(View view, float x, float y) {
        View v = owner.callback.getHeaderView();
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(owner.context,
                    R.anim.fade_out_halftime);
            v.setAnimation(anim);
            UiUtils.setFullscreen(owner.callback.getHost(), false);
        } else {
            v.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(owner.context,
                    R.anim.fade_in_halftime);
            v.setAnimation(anim);
            UiUtils.setFullscreen(owner.callback.getHost(), true);
        }
    }
}
