package com.netease.mobimail.module.image;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of the device for the gallery picker: albums by bucket, their pictures, the
 * selection across albums, and thumbnails loaded through ImageLoader.
 */
public class GalleryManager implements ImageSource {
    private static GalleryManager instance;

    private ContentResolver resolver;
    private Resources resources;
    private final Map albums = new LinkedHashMap();
    private final Map itemsById = new LinkedHashMap();
    private final List selectedItems = new ArrayList();
    private ImageLoader loader;

    public static synchronized GalleryManager getInstance() {
        if (instance == null)
            instance = new GalleryManager();
        return instance;
    }

    /**
     * Reads the pictures of the media store, newest first, and starts with nothing selected.
     */
    public GalleryManager init(ContentResolver resolver, Resources resources) {
        this.resolver = resolver;
        this.resources = resources;
        if (loader == null)
            loader = new ImageLoader();
        albums.clear();
        itemsById.clear();
        selectedItems.clear();
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2));
                    String bucketId = cursor.getString(3);
                    ImageAlbum album = (ImageAlbum) albums.get(bucketId);
                    if (album == null) {
                        album = new ImageAlbum(bucketId, cursor.getString(4));
                        albums.put(bucketId, album);
                    }
                    album.getItems().add(item);
                    itemsById.put(Long.valueOf(item.getId()), item);
                }
            } finally {
                cursor.close();
            }
        }
        return this;
    }

    public List getAlbums() {
        return new ArrayList(albums.values());
    }

    /**
     * The pictures of one bucket; the same objects each time, so their selection is shared.
     */
    public List getImagesForBucket(String bucketId) {
        ImageAlbum album = (ImageAlbum) albums.get(bucketId);
        return album != null ? album.getItems() : new ArrayList();
    }

    /**
     * Keeps the selection list in step with an item whose selected state has just changed.
     */
    public void onSelectionChanged(ImageItem item) {
        selectedItems.remove(item);
        if (item.isSelected())
            selectedItems.add(item);
    }

    public List getSelectedItems() {
        return new ArrayList(selectedItems);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Makes the album's cover from its newest picture, width x height. Runs off the UI thread.
     */
    public void loadCover(ImageAlbum album, int width, int height) {
        if (album.getCount() > 0) {
            ImageItem item = (ImageItem) album.getItems().get(0);
            Bitmap cover = ImageThumbnails.getThumbnail(resolver, item.getId(), item.getOrientation(), width,
                    height, false);
            if (cover == null)
                cover = decodeFile(item.getPath(), Math.max(width, height));
            album.setCover(cover);
        }
    }

    /**
     * Shows the item's thumbnail as the background of view, under the selection mark the adapter
     * sets as its image. A view reused for another item meanwhile keeps that one's thumbnail.
     */
    public void loadThumbnail(String bucketId, ImageItem item, ImageView view) {
        view.setTag(Long.valueOf(item.getId()));
        view.setBackgroundDrawable(null);
        loader.load(this, item.getId(), resources.getDisplayMetrics().widthPixels / 3,
                new ThumbnailCallback(view, resources));
    }

    /**
     * Drops the cached thumbnails.
     */
    public void release() {
        if (loader != null)
            loader.clear();
    }

    @Override
    public Bitmap loadLocal(long key, int size) {
        ImageItem item = (ImageItem) itemsById.get(Long.valueOf(key));
        return item == null ? null : ImageThumbnails.getThumbnail(resolver, key, item.getOrientation(), 0, 0, false);
    }

    @Override
    public Bitmap loadRemote(long key, int size) {
        ImageItem item = (ImageItem) itemsById.get(Long.valueOf(key));
        return item == null ? null : decodeFile(item.getPath(), size);
    }

    /**
     * Decodes a picture file at the power-of-two sample size that brings it near size pixels.
     */
    private static Bitmap decodeFile(String path, int size) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Puts a loaded thumbnail on its view if the view still shows that item.
     */
    private static class ThumbnailCallback implements BitmapCallback {
        private final ImageView view;
        private final Resources resources;

        ThumbnailCallback(ImageView view, Resources resources) {
            this.view = view;
            this.resources = resources;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, long key) {
            if (Long.valueOf(key).equals(view.getTag()))
                view.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
        }
    }
}
