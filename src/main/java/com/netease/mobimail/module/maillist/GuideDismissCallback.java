/*
 * Show listener for the guide tip: when the tip appears it calls the helper's
 * setGuideItemHighlight(false).
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.module.guide.OnTipShowListener;

class GuideDismissCallback implements OnTipShowListener {
    final ShowUserGuideTask task;

    GuideDismissCallback(ShowUserGuideTask task) {
        this.task = task;
    }

    @Override
    public void onShow() {
        task.helper.setGuideItemHighlight(false);
    }
}
