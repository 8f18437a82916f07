/*
 * Runnable posted 1 s after scheduleGuide disabled the list. It shows the tip only if the list
 * view is shown, no tip is already up, and at least three mails exist with three items visible.
 * The tip gets a 1 s timeout and both guide callbacks. Otherwise it just re-enables the list.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.module.guide.TipPopup;

class ShowUserGuideTask implements Runnable {
    final UserGuideHelper helper;

    ShowUserGuideTask(UserGuideHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.activity.isListViewShown() && helper.listView.isShown()
                && !TipPopup.getInstance().isShowing(helper.activity)
                && helper.listView.getMailList().size() >= 3
                && helper.getVisibleItemCount() >= 3) {
            TipPopup popup = TipPopup.getInstance();
            popup.init(helper.activity, helper.createGuideView());
            popup.setTimeout(1000);
            popup.setShowListener(new GuideDismissCallback(this));
            popup.setClickListener(new GuideDoneCallback(this));
            popup.show(helper.activity.getRootView(), 1);
            return;
        }
        helper.listView.setEnabled(true);
    }
}
