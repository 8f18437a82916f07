/*
 * Background image load that rechecks the loader's memory cache and then loads from the source's
 * remote side for the key and size. Any bitmap it gets is cached and posted to the loader's
 * handler as a LoadResult, so the callback runs on the handler's thread.
 */
package com.netease.mobimail.module.image;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Process;

class RemoteLoadTask implements Runnable {
    final long key;
    final int size;
    final ImageLoader loader;
    final ImageSource cache;
    final BitmapCallback callback;

    RemoteLoadTask(ImageLoader loader, long key, ImageSource cache, int size, BitmapCallback callback) {
        this.loader = loader;
        this.key = key;
        this.cache = cache;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Bitmap bitmap = (Bitmap) loader.memoryCache.get(key);
        if (bitmap == null) {
            bitmap = cache.loadRemote(key, size);
        }

        // A null remote result posts nothing, so the callback is never called for that request.
        if (bitmap != null) {
            loader.memoryCache.put(key, bitmap);
            Message msg = loader.handler.obtainMessage(0, new LoadResult(loader, key, bitmap, callback));
            loader.handler.sendMessage(msg);
        }
    }
}
