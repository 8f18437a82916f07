/*
 * Runnable posted by SearchController.showSearchMask that shows the mask popup below the list
 * fragment's search container and then sizes it. On small screens it takes the display size
 * captured in metrics. In the large-screen branch it is offset right by the middle pane width and
 * up by the anchor height, then sized to the right pane width. searchPopup must already exist when
 * this runs.
 */
package com.netease.mobimail.module.maillist;

import android.util.DisplayMetrics;
import android.view.View;

import com.netease.mobimail.util.UiUtils;

class ShowSearchMaskTask implements Runnable {
    final SearchController controller;
    final DisplayMetrics metrics;

    ShowSearchMaskTask(SearchController controller, DisplayMetrics metrics) {
        this.controller = controller;
        this.metrics = metrics;
    }

    @Override
    public void run() {
        View anchor = controller.listView.activity.getListFragment().getSearchContainer();
        if (!UiUtils.isLargeScreen(controller.listView.getContext())) {
            controller.searchPopup.showAsDropDown(anchor);
            // Resizing only applies once the popup is actually showing.
            if (controller.searchPopup.isShowing()) {
                controller.searchPopup.update(this.metrics.widthPixels, this.metrics.heightPixels);
            }
        } else {
            controller.searchPopup.showAsDropDown(anchor,
                    controller.listView.activity.getMidViewWidth(), -anchor.getHeight());
            if (controller.searchPopup.isShowing()) {
                int rightViewWidth = controller.listView.activity.getRightViewWidth();
                controller.searchPopup.update(rightViewWidth, this.metrics.heightPixels);
            }
        }
    }
}
