package com.netease.mobimail.module.image;

import android.graphics.Bitmap;

import com.netease.mobimail.util.WeakLruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps by key off the UI thread: memory cache, then the source's local copy
 * (LocalLoadTask), then its slow load (RemoteLoadTask). Results come back through ResultHandler on
 * the thread that created the loader.
 */
public class ImageLoader {
    final WeakLruCache memoryCache = new WeakLruCache(64);
    final ResultHandler handler = new ResultHandler(this);
    private final ExecutorService localExecutor = Executors.newFixedThreadPool(2);
    private final ExecutorService remoteExecutor = Executors.newSingleThreadExecutor();

    /**
     * Hands the bitmap of key to callback; from memory at once, else later on the handler.
     */
    public void load(ImageSource source, long key, int size, BitmapCallback callback) {
        Bitmap bitmap = (Bitmap) memoryCache.get(key);
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap, key);
        } else {
            localExecutor.execute(new LocalLoadTask(this, key, source, size, callback));
        }
    }

    void scheduleRemoteLoad(ImageSource source, long key, int size, BitmapCallback callback) {
        remoteExecutor.execute(new RemoteLoadTask(this, key, source, size, callback));
    }

    /**
     * Drops the cached bitmaps.
     */
    public void clear() {
        memoryCache.clear();
    }
}
