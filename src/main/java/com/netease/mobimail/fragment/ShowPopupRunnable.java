/*
 * Shows the fling guide tip popup over the activity's root view unless the app is in the
 * background or a tip is already showing; tapping the tip closes the mail.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.module.guide.TipPopup;
import com.netease.mobimail.util.UiUtils;

class ShowPopupRunnable implements Runnable {
    final MailReadFragment fragment;
    ShowPopupRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!UiUtils.isAppInBackground(fragment.activity) && !TipPopup.getInstance().isShowing(fragment.activity)) {
            TipPopup tip = TipPopup.getInstance();
            tip.init(fragment.activity, fragment.createFlingGuideView());
            tip.setTimeout(0);
            // 退出邮件详情页面
            tip.setClickListener(new PopupDismissCallback(this));
            tip.show(fragment.activity.getRootView(), 2);
        }
    }
}
