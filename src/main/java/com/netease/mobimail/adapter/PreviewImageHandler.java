/*
 * Runs on the looper of the thread that built the adapter and applies each decoded bitmap to its
 * ImageView. A result is applied only while the view's Integer tag still equals the result's
 * position, so stale results are dropped.
 */
package com.netease.mobimail.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class PreviewImageHandler extends Handler {
    final PreviewPagerAdapter owner;

    PreviewImageHandler(PreviewPagerAdapter adapter) {
        this.owner = adapter;
    }

    public void handleMessage(Message message) {
        ImageLoadResult newTag = (ImageLoadResult) message.obj;
        if ((newTag.target.getTag() instanceof Integer) &&
            (newTag.position == ((Integer) newTag.target.getTag()).intValue())) {
            // Integer math: for a 1080-wide view the threshold is 810, so an 800-wide bitmap is
            // centred without enlarging; an unmeasured view of width 0 never triggers this.
            if ((newTag.bitmap.getWidth() < 3 * newTag.target.getWidth() / 4) ||
                (newTag.bitmap.getHeight() < 3 * newTag.target.getHeight() / 4)) {
                newTag.target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            newTag.target.setImageBitmap(newTag.bitmap);
        }
    }
}
