package com.netease.mobimail.module.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

/**
 * Thumbnails of the media store, turned upright.
 */
public class ImageThumbnails {

    /**
     * The media store thumbnail of image id (the larger kind when mini is set, else the small
     * one), rotated by orientation degrees and, when width and height are not 0, scaled to them.
     * Null when the store has none.
     */
    public static Bitmap getThumbnail(ContentResolver resolver, long id, int orientation, int width,
            int height, boolean mini) {
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                mini ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND, null);
        if (bitmap == null)
            return null;
        if (orientation == 0 && (width == 0 || height == 0))
            return bitmap;
        Matrix matrix = new Matrix();
        if (width != 0 && height != 0)
            matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
