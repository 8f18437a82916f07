/*
 * Keeps ImageViewActivity in step with its ViewPager. Each newly selected page becomes the
 * adapter's current position; if that item is ready, its attachment title is shown and either its
 * preview is refreshed (download finished) or its download is started. Scroll callbacks are
 * ignored.
 */
package com.netease.mobimail.activity;

import android.support.v4.view.ViewPager;

import com.netease.mobimail.module.attachdownload.Attachment;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    final ImageViewActivity activity;

    ImagePageChangeListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.adapter.setCurrentPosition(position);
        // An item that is not ready yet gets only the position update, with no title or download.
        if(this.activity.adapter.isItemReady(position)) {
            this.activity.showTitle((Attachment) this.activity.attachments.get(position));
            if(this.activity.adapter.isItemFinished(position)) {
                this.activity.adapter.refreshPreview(position);
            }
            else {
                this.activity.adapter.startDownloadAt(position);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
