/*
 * Decodes one preview image off the UI thread for PreviewPagerAdapter. It skips missing files and
 * GIFs, decodes within a fixed limit and the adapter's shared maxPixels, and rotates by the stored
 * angle. On success it posts an ImageLoadResult to the adapter's handler for display; if no bitmap
 * comes out, the same request goes to submitDecode.
 */
package com.netease.mobimail.adapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import com.netease.mobimail.util.BitmapUtils;
import com.netease.mobimail.util.FileIconUtil;

import java.io.File;

class DecodeTask implements Runnable {
    final PreviewPagerAdapter owner;
    final String path;
    /**
     * Holds the angle passed to the constructor; it is the rotation given to rotateBitmap and is
     * forwarded as the angle on retry.
     */
    final int sampleSize;
    final int position;
    final ImageView target;

    DecodeTask(PreviewPagerAdapter previewPagerAdapter, String path, int angle,
               int position, ImageView target) {
        this.owner = previewPagerAdapter;
        this.path = path;
        this.sampleSize = angle;
        this.position = position;
        this.target = target;
    }

    public void run() {
        File file = new File(path);
        if (!file.exists() || FileIconUtil.isGif(path)) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap =
                            BitmapUtils.decodeFileWithinPixelLimit(this.path, 36000000,
                                            owner.maxPixels);
            bitmap = BitmapUtils.rotateBitmap(bitmap, this.sampleSize);
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError thrown during rotation leaves the decoded bitmap set, so it is
            // recycled before falling through to the retry path.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            // Halves the shared limit for later decodes while it is above 1440000: 3000000 becomes
            // 1500000, a further failure gives 750000, and halving then stops.
            if (owner.maxPixels > 1440000) {
                owner.maxPixels /= 2;
            }
        }
        if (bitmap != null) {
            Message message =
                            owner.handler.obtainMessage(0,
                                            new ImageLoadResult(owner, position, bitmap,
                                                            target));
            owner.handler.sendMessage(message);
        } else {
            owner.submitDecode(this.path, this.sampleSize, this.position, this.target);
        }
    }
}
