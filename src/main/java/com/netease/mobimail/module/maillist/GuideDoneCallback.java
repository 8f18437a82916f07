/*
 * Click listener for the guide tip: a tap calls setGuideItemHighlight(true) and re-enables the
 * mail list that scheduleGuide disabled.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.module.guide.OnTipClickListener;

class GuideDoneCallback implements OnTipClickListener {
    final ShowUserGuideTask task;

    GuideDoneCallback(ShowUserGuideTask task) {
        this.task = task;
    }

    @Override
    public void onTipClick() {
        task.helper.setGuideItemHighlight(true);
        task.helper.listView.setEnabled(true);
    }
}
