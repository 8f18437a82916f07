/*
 * Switch listener in GalleryPickerActivity. Turning it on clears the picture cache and calls
 * compressFile for the path of every selected image; turning it off cancels all picture-cache
 * work. Either way the size text is refreshed afterwards.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.module.image.ImageItem;
import com.netease.mobimail.module.cache.PictureCache;
import com.netease.mobimail.widget.SwitchStateListener;

import java.util.List;

class GalleryPickerCallback implements SwitchStateListener {
    final GalleryPickerActivity activity;

    GalleryPickerCallback(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(boolean enabled) {
        if(enabled) {
            PictureCache.getInstance().clear();
            // Assumes the picker's selection holds only ImageItem objects.
            List<ImageItem> files = (List<ImageItem>) this.activity.picker.getSelectedItems();
            for (ImageItem file : files) {
                this.activity.compressFile(file.getPath());
            }
        }
        else {
            PictureCache.getInstance().cancelAll();
        }

        this.activity.updateSizeText();
    }
}
