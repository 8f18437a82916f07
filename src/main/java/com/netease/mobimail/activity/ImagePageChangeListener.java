package com.netease.mobimail.activity;

import android.support.v4.view.bc;

import com.netease.mobimail.module.attachdownload.AttachmentItem;

class ImagePageChangeListener implements bc {
    final ImageViewActivity activity;

    ImagePageChangeListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int position) {
        this.activity.adapter.setCurrentItem(position);
        if(this.activity.adapter.hasItem(position)) {
            this.activity.showTitle((AttachmentItem) this.activity.attachments.get(position));
            if(this.activity.adapter.isDownloaded(position)) {
                this.activity.adapter.displayImage(position);
            }
            else {
                this.activity.adapter.downloadImage(position);
            }
        }
    }

    @Override
    public void a(int position, float offset, int offsetPixels) {
    }

    @Override
    public void b(int state) {
    }
}
