/*
 * Runs each LoadResult's callback on the thread whose Looper was current when this handler was
 * built; a message with a null callback is ignored.
 */
package com.netease.mobimail.module.image;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
    final ImageLoader loader;

    ResultHandler(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        LoadResult result = (LoadResult) msg.obj;
        if (result.callback != null)
            result.callback.onBitmapLoaded(result.bitmap, result.key);
    }
}
