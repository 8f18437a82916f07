/*
 * Cancel handler for a dialog in ImageViewActivity: when the adapter reports isSingleActionable,
 * preview loading stops and the activity handles a back press; otherwise nothing happens.
 */
package com.netease.mobimail.activity;

import android.content.DialogInterface;

class ImageViewCancelListener implements DialogInterface.OnCancelListener {
    final ImageViewActivity activity;

    ImageViewCancelListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(this.activity.adapter.isSingleActionable()) {
            this.activity.adapter.stopPreviewLoading();
            this.activity.onBackPressed();
        }
    }
}
